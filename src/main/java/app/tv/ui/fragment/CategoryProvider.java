/*
 * A mutable holder for one category id. It is null until setCategoryId is called, and it keeps
 * whatever value is set, including null.
 */
package app.tv.ui.fragment;

/** The main menu category (such as "tv_all" or "home") whose screen was opened last; the screens reached from it are in it. */
public class CategoryProvider {
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
