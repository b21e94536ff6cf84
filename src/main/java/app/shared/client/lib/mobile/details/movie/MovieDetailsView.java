/*
 * A narrow contract that the page implements, so presenter code never depends on a concrete view
 * class.
 */
package app.shared.client.lib.mobile.details.movie;

/** The movie details page as its presenter sees it. */
public interface MovieDetailsView {
    void setToolbarTitle(String title);

    void refreshUI(String message);

    Object getData();
}
