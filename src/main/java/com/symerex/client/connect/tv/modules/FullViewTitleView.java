/*
 * A leanback title view built in code: a 24 sp title text, an optional badge drawn left of the
 * text, and, for titles with an icon, a logo view added on demand. Leanback reaches the title
 * through the TitleViewAdapter; module pages use getViewAdapter for setTitleWithIcon.
 */
package com.symerex.client.connect.tv.modules;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import com.symerex.client.connect.core.datasources.ContentData;

import app.logo.ChannelLogoLoader;

/**
 * The title bar of the TV grid screens: the screen's title text, optionally with its badge (logo);
 * a network page's title also shows the network's logo.
 */
public class FullViewTitleView extends FrameLayout implements TitleViewAdapter.Provider {
    private final TextView titleView;
    /**
     * When false, every badge drawable is dropped.
     */
    private final boolean showBadge;
    private Drawable badge;
    /** The network logo of {@link TitleAdapter#setTitleWithIcon}, left of the title. */
    private com.facebook.drawee.view.SimpleDraweeView iconView;

    /** The title bar's adapter; a module page also sets its title with an icon through it. */
    public class TitleAdapter extends TitleViewAdapter {
        @Override
        public View getSearchAffordanceView() {
            // Null means no search affordance is shown.
            return null;
        }

        @Override
        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            // With badges off the badge is always cleared.
            badge = showBadge ? drawable : null;
            titleView.setCompoundDrawablesWithIntrinsicBounds(badge, null, null, null);
        }

        /** The title with the logo of the network (or channel) of the given id, or the icon given. */
        public void setTitleWithIcon(String id, ContentData.Type type, String title, Drawable icon) {
            setTitle(title);
            // An explicit icon, or badges turned off, goes through setBadgeDrawable (cleared when
            // badges are off); only otherwise is the logo loaded by id.
            if (icon != null || !showBadge) {
                setBadgeDrawable(icon);
                return;
            }
            // Created once and reused for later titles.
            if (iconView == null) {
                iconView = new com.facebook.drawee.view.SimpleDraweeView(getContext());
                // Text size is in pixels; e.g. 48 px gives a 72 px square logo, and the title is
                // padded 108 px (size plus half) so it clears it.
                int size = (int) (titleView.getTextSize() * 1.5f);
                addView(iconView, new LayoutParams(size, size));
                titleView.setPadding(size + size / 2, 0, 0, 0);
            }
            iconView.setContentDescription(type + " " + id);
            ChannelLogoLoader.loadLogo(id, iconView);
        }
    }

    private final TitleAdapter adapter = new TitleAdapter();

    public FullViewTitleView(Context context) {
        // Badges are off by default.
        this(context, false);
    }

    public FullViewTitleView(Context context, boolean showBadge) {
        super(context);
        // The id leanback's fragments look the title view up by (installTitleView).
        setId(androidx.leanback.R.id.browse_title_group);
        this.showBadge = showBadge;
        titleView = new TextView(context);
        titleView.setTextSize(24);
        addView(titleView);
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return adapter;
    }

    public TitleAdapter getViewAdapter() {
        return adapter;
    }
}
