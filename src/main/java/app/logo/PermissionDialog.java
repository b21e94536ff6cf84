/*
 * Shows a non-cancelable, full-screen dialog that explains permissions. onCreate fills in a title
 * naming the app and an action button whose text depends on permissionType. It also builds an HTML
 * details block of icon rows: location on non-TV devices when the feature flag is on, and phone
 * below API 23. PermissionImageGetter resolves the inline images in that HTML. Button clicks go
 * through PermissionButtonListener, which notifies listener and dismisses the dialog.
 * show(Activity) posts the no-argument show onto the activity's main looper.
 */
package app.logo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.LocalizedTextView;

import e.a.a.a.b.dialog.alert.Alert;
import app.content.util.logging.Logger;
import app.util.ChannelBlackoutUtils;
import app.util.dictionary.ClientDictionary;

import java.util.Objects;

public class PermissionDialog extends BaseDialog {

    public static final String TAG = PermissionDialog.class.getSimpleName();

    /**
     * Receives -1 when the action button is clicked; PermissionButtonListener skips it when null.
     */
    public Alert.ButtonListener listener;
    /**
     * The value 1 selects the give-permissions button text; any other value selects the
     * go-to-settings text.
     */
    public int permissionType;

    public PermissionDialog(Context context, int permissionType, Alert.ButtonListener listener) {
        super(context);
        this.listener = listener;
        this.permissionType = permissionType;
    }

    /**
     * Maps the src of each img tag to a drawable resource; unknown names fall back to the launcher
     * icon.
     */
    public static class PermissionImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String drawableName) {
            Context context = AppManager.getContext();

            int resourceId = R.drawable.ic_launcher;
            switch (drawableName) {
                case "ic_folder.png":
                    resourceId = R.drawable.ic_folder;
                    break;
                case "ic_location.png":
                    resourceId = R.drawable.ic_location;
                    break;
                case "ic_phone.png":
                    resourceId = R.drawable.ic_phone;
                    break;
            }

            // The cast expects a bitmap resource. A null drawable is returned as it is, with no
            // bounds set.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ChannelBlackoutUtils.getDrawable(context, resourceId);
            if (bitmapDrawable != null) {

                // spacing between text and image drawable
                int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.permission_dialog_detail_drawable_right_padding);
                int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.permission_dialog_detail_drawable_bottom_padding);
                // The padding widens the bounds rather than being drawn. For example, a
                // 48-pixel-wide icon with 8 pixels of right padding gets bounds 56 pixels wide.
                // TOP gravity keeps the bitmap at the top of that larger box.
                bitmapDrawable.setBounds(
                        0,
                        0,
                        bitmapDrawable.getIntrinsicWidth() + paddingRight,
                        bitmapDrawable.getIntrinsicHeight() + paddingBottom
                );
                bitmapDrawable.setGravity(Gravity.TOP);
            }
            return bitmapDrawable;
        }
    }

    /**
     * Builds one HTML row: an img whose src PermissionImageGetter resolves, a bold title in the
     * given colour, two line breaks, and small detail text. Both strings are looked up in
     * ClientDictionary.
     */
    public final String formatDetailRow(String drawable, String hexColor, int titleTextID, int textId) {
        return String.format(
                "<img src=\"%s\"/>" +
                        "<b><font color=\"%s\">%s</font></b><br/><br/>" +
                        "<small>%s</small>",
                drawable,
                hexColor,
                ClientDictionary.getInstance().getString(titleTextID),
                ClientDictionary.getInstance().getString(textId)
        );
    }

    /**
     * Moves the display onto the activity's main thread and calls the no-argument show there. A
     * null or destroyed activity is only logged.
     */
    public void show(Activity activity) {
        Logger.getInstance().log("LocationChecker", EventConstants.LogLevel.DEBUG, "showing Permission overlay");

        if (activity != null && !activity.isDestroyed()) {
            new Handler(activity.getMainLooper()).post(this::show);
        } else {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Context not available to show dialog!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_permission_info);
        setCancelable(false); // can not be dismissed

        PermissionButtonListener listenerWrapper = new PermissionButtonListener(this);

        LocalizedTextView title = (LocalizedTextView) findViewById(R.id.dialog_permission_title_detail);
        title.setText(
                ClientDictionary.getInstance().getString(
                        R.string.dialog_permission_detail_msg,
                        ClientDictionary.getInstance().getString(R.string.app_name)));

        // The button's text depends on permissionType; its clicks go to the wrapper created above.
        TextView actionButton = (Button) findViewById(R.id.dialog_permission_btn);

        ClientDictionary dictionary = AppManager.appComponent.getClientDictionary();
        String actionText = permissionType == 1
                ? dictionary.getString(R.string.give_permissions_text)
                : dictionary.getString(R.string.go_to_settings_text);

        actionButton.setText(actionText);
        actionButton.setOnClickListener(listenerWrapper);

        LocalizedTextView details = (LocalizedTextView) findViewById(R.id.dialog_permission_details_text);
        // Masking drops the alpha byte so the colour fits a font tag; for example, 0xFF3366CC
        // becomes #3366CC.
        String hexColor = String.format("#%06X", (0xFFFFFF & ChannelBlackoutUtils.getColor(this.getContext(), R.color.permission_dialog_detail_title_text_color)));

        String location;
        // TV devices never get a location row. Elsewhere, requireNonNull fails fast when no
        // location checker is provided, and the row appears only while the location-check flag is
        // on.
        if (!AppManager.isTvDevice()) {
            Objects.requireNonNull(AppManager.appComponent.getLocationChecker());
            location = FeatureFlags.isLocationCheckEnabled() ?
                    formatDetailRow(
                            "ic_location.png",
                            hexColor,
                            R.string.permission_location_title,
                            R.string.permission_location_details) : "";
        } else {
            location = "";
        }

        // the phone permission row is only shown below API 23
        String detailsHtml = Build.VERSION.SDK_INT < 23
                ? location + "<br/><br/>"
                        + formatDetailRow(
                                "ic_phone.png",
                                hexColor,
                                R.string.permission_phone_title,
                                R.string.permission_phone_details)
                : location;

        // Html.fromHtml calls PermissionImageGetter once for each img tag in the rows.
        details.setText(Html.fromHtml(detailsHtml, new PermissionImageGetter(), null));
    }
}
