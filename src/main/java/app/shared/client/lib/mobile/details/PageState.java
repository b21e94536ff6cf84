/*
 * Records whether an item is loaded, with its id and ref type; update sets all three together, and
 * save and restore carry them through a Bundle under fixed keys.
 */
package app.shared.client.lib.mobile.details;

import android.os.Bundle;

import com.symerex.client.connect.core.datasources.ContentData;

/** Whether a details page has loaded its item, kept across re-creation of the page. */
public class PageState {
    public boolean loaded;
    public String contentId;
    public String contentRefType;

    public void update(ContentData data) {
        loaded = data != null;
        contentId = data != null ? data.id : null;
        contentRefType = data != null ? data.refType : null;
    }

    public void save(Bundle out) {
        out.putBoolean("page_loaded", loaded);
        out.putString("page_content_id", contentId);
        out.putString("page_content_ref_type", contentRefType);
    }

    public void restore(Bundle in) {
        // A null bundle, as on first creation, keeps the current values.
        if (in != null) {
            loaded = in.getBoolean("page_loaded");
            contentId = in.getString("page_content_id");
            contentRefType = in.getString("page_content_ref_type");
        }
    }
}
