/*
 * Stores the content whose inline overlay opened as the fragment's selected content, so a later
 * PLAY acts on it; each call replaces the previous choice.
 */
package app.catchup.rows;

import com.symerex.client.connect.core.datasources.ContentData;

import e.a.a.a.a.browse.ItemActionHandler;

/** The catch-up item whose inline overlay opened becomes the one PLAY starts. */
public class ItemCallbackImpl implements ItemActionHandler.Listener {
    public final CatchupFragment fragment;

    public ItemCallbackImpl(CatchupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(ContentData content) {
        fragment.selectedContent = content;
    }
}
