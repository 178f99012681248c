package helper;

/**
 * Text and icon of one row in a menu dialog. The adapter shows toString() as the row text and
 * puts the drawable icon beside it.
 */
public class ItemsDialog {

    public final String text;
    public final int icon;

    public ItemsDialog(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }
}
