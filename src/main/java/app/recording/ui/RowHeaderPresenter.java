/*
 * Binds leanback row headers with the lb_row_header layout, and makes each bound header view
 * focusable while the app's accessibility setting is on.
 */
package app.recording.ui;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

public class RowHeaderPresenter extends androidx.leanback.widget.RowHeaderPresenter {

    public RowHeaderPresenter(ProfileFragment profileFragment) {
        super(R.layout.lb_row_header);
    }

    @Override
    public void onBindViewHolder(androidx.leanback.widget.Presenter.ViewHolder vh, Object item) {
        super.onBindViewHolder(vh, item);
        if (AppManager.instance.getAccessibility().isEnabled()) {
            vh.view.setFocusable(true);
        }
    }
}
