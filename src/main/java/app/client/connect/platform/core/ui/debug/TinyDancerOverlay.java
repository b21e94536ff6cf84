/*
 * Adds a text label to a container held in a static config that every instance shares.
 */
package app.client.connect.platform.core.ui.debug;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/** Developer frame-rate overlay, shown in the container its config names. */
public class TinyDancerOverlay {
    public static class Config {
        public ViewGroup viewContainer;
    }

    public static final Config config = new Config();

    public void show(Context context) {
        // With no container set nothing happens, and each call adds another label.
        if (config.viewContainer != null) {
            TextView label = new TextView(context);
            label.setText("fps");
            config.viewContainer.addView(label);
        }
    }
}
