package app.ui.module;

/** An item of a {@link SearchItemAdapter} list: it names the delegate that creates and binds its row. */
public interface SearchItem {
    /** The delegate of this item's rows. */
    ItemDelegate<?, ?> getDelegate();
}
