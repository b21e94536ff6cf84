package app.recording.ui;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

public class RowHeaderPresenter extends w.n.h.s0 {

    public RowHeaderPresenter(ProfileFragment profileFragment) {
        super(R.layout.lb_row_header);
    }

    @Override
    public void b(w.n.h.n0.a vh, Object item) {
        super.b(vh, item);
        // Headers can take focus only with accessibility on, so they can be read out. Otherwise
        // focus skips them.
        if (AppManager.instance.getAccessibility().isEnabled()) {
            vh.a_4.setFocusable(true);
        }
    }
}
