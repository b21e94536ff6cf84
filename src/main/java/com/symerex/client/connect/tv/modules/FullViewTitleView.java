package com.symerex.client.connect.tv.modules;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

/** The title bar of the TV grid screens: the screen's title text, optionally with its badge (logo). */
public class FullViewTitleView extends FrameLayout implements TitleViewAdapter.Provider {
    private final TextView titleView;
    private final boolean showBadge;
    private Drawable badge;

    private final TitleViewAdapter adapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return null;
        }

        @Override
        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            badge = showBadge ? drawable : null;
            titleView.setCompoundDrawablesWithIntrinsicBounds(badge, null, null, null);
        }
    };

    public FullViewTitleView(Context context, boolean showBadge) {
        super(context);
        this.showBadge = showBadge;
        titleView = new TextView(context);
        titleView.setTextSize(24);
        addView(titleView);
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return adapter;
    }
}
