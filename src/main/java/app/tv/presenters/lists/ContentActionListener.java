/*
 * A callback for action button clicks, passing the clicked Action together with the content item
 * it belongs to.
 */
package app.tv.presenters.lists;

import androidx.leanback.widget.Action;

import com.symerex.client.connect.core.datasources.ContentData;

/** Told when a TV action button (such as a module's sub-navigation button, action 2) is clicked for its content item. */
public interface ContentActionListener {
    void onAction(Action action, ContentData content);
}
