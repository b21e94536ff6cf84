package app.tv.presenters;

/** The empty last row of a details screen (drawn by {@link SeparatorPresenter}), so the row above it can scroll up. */
public class PlaceholderItem {
}
