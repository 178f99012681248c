package helper;

import android.support.v7.widget.RecyclerView;

@SuppressWarnings("unused")

public abstract class Paginate {

/**
 * Binds the paginate loader using a {@link RecyclerView}.
 *
 * @param recyclerView RecyclerView where is located the loader view.
 * @param callbacks    A {@link Callbacks} object. This object will be called to load more data.
 * @return A {@link RecyclerPaginate.Builder} object. Object used to setup the
 * paginate loader.
 */
    public static RecyclerPaginate.Builder with(RecyclerView recyclerView, Callbacks callbacks) {

    return new RecyclerPaginate.Builder(recyclerView, callbacks);
    }

    /**
     * Sets the flag indicating whether more items of data are available.
     *
     * @param hasMoreItems A boolean value indicating whether more items of data are available.
     */
    public abstract void setHasMoreDataToLoad(boolean hasMoreItems);

    /**
     * Unbinds this paginated loader.
     */

    public abstract void unbind();

    public interface Callbacks {
    /**
     * Callback invoked when more data items should be loaded.
     */

    void onLoadMore();

    /**
     * Called to check if the paginate is currently loading more items.
     *
     * @return a boolean value indicating if the paginate is currently loading more items.
     */

    boolean isLoading();

    /**
     * Called to check if all the items have already been loaded.
     *
     * @return a boolean value indicating if the paginate has loaded all items.
     */

    boolean hasLoadedAllItems();

}

}
