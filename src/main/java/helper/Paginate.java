package helper;

import android.support.v7.widget.RecyclerView;

import com.paginate.recycler.LoadingListItemCreator;
import com.paginate.recycler.RecyclerPaginate;

@SuppressWarnings("unused")

public abstract class Paginate {

/**
 * Binds the paginate loader using a {@link RecyclerView}.
 *
 * @param recyclerView RecyclerView where is located the loader view.
 * @param callbacks    A {@link Callbacks} object. This object will be called to load more data.
 * @return A {@link Builder} (wrapping {@link RecyclerPaginate.Builder}). Object used to setup the
 * paginate loader.
 */
    public static Builder with(RecyclerView recyclerView, Callbacks callbacks) {

    return new Builder(new RecyclerPaginate.Builder(recyclerView, callbacks));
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

    public interface Callbacks extends com.paginate.Paginate.Callbacks {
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

    /**
     * Builder of the library (com.paginate) whose build() gives this class's Paginate.
     */
    public static class Builder {
        private final RecyclerPaginate.Builder builder;

        Builder(RecyclerPaginate.Builder builder) {
            this.builder = builder;
        }

        public Builder addLoadingListItem(boolean addLoadingListItem) {
            builder.addLoadingListItem(addLoadingListItem);
            return this;
        }

        public Builder setLoadingListItemCreator(LoadingListItemCreator creator) {
            builder.setLoadingListItemCreator(creator);
            return this;
        }

        public Paginate build() {
            final com.paginate.Paginate paginate = builder.build();
            return new Paginate() {
                @Override
                public void setHasMoreDataToLoad(boolean hasMoreItems) {
                    paginate.setHasMoreDataToLoad(hasMoreItems);
                }

                @Override
                public void unbind() {
                    paginate.unbind();
                }
            };
        }
    }

}
