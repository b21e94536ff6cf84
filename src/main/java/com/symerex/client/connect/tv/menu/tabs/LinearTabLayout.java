/*
 * Builds the tab bar in code from MenuTab entries. Each tab's id becomes its view's id, which
 * links focus requests, findTab and the listener callbacks. desiredFocusViewId is remembered, so a
 * focus request made before setTabs is applied once the views exist.
 */
package com.symerex.client.connect.tv.menu.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.tv.ui.fragment.tabs.MenuTab;
import app.util.dictionary.ClientDictionary;

/**
 * The TV main menu's tab bar: one focusable view (icon and label, {@code tv_nav_tab_item}) per
 * {@link MenuTab}, with the tab's id as view id. A click selects the tab, focus reports it, and
 * the view of the desired focus id takes focus when the tabs are laid out.
 */
public class LinearTabLayout extends LinearLayout {
    /** Told when a tab is clicked (selected) or takes focus. */
    public interface TabListener {
        void onTabSelected(MenuTab tab);

        void onTabFocused(MenuTab tab);
    }

    /** The views of one tab. */
    public static class TabViewHolder {
        public final View view;
        public final SimpleDraweeView icon;
        public final TextView label;

        public TabViewHolder(View view) {
            this.view = view;
            this.icon = view.findViewById(R.id.tv_nav_tab_icon);
            this.label = view.findViewById(R.id.tv_nav_tab_label);
        }
    }

    public final List<MenuTab> tabs = new ArrayList<>();
    public TabListener tabListener;
    /**
     * -1 means no tab is to take focus.
     */
    public int desiredFocusViewId = -1;

    public LinearTabLayout(Context context) {
        super(context);
    }

    public LinearTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabListener(TabListener listener) {
        this.tabListener = listener;
    }

    /**
     * The id is stored even when no view has it yet, so a later setTabs can still apply it.
     */
    public void setDesiredFocusViewId(int viewId) {
        this.desiredFocusViewId = viewId;
        View desired = viewId != -1 ? findViewById(viewId) : null;
        if (desired != null) {
            desired.requestFocus();
        }
    }

    public void setTabs(List<MenuTab> menuTabs) {
        // The bar is rebuilt from scratch; tabs is a copy, so later changes to the caller's list
        // do not affect findTab.
        removeAllViews();
        tabs.clear();
        tabs.addAll(menuTabs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ClientDictionary dictionary = ClientDictionary.getInstance();
        for (MenuTab tab : menuTabs) {
            // Inflated without attaching, so addView below adds it with the layout params the
            // inflater made.
            View view = inflater.inflate(R.layout.tv_nav_tab_item, this, false);
            // With two tabs of the same id, both findViewById and findTab return the first.
            view.setId(tab.id);
            TabViewHolder holder = new TabViewHolder(view);
            holder.icon.setImageResource(tab.iconRes);
            holder.label.setText(dictionary.getString(tab.labelRes));
            view.setContentDescription(dictionary.getString(tab.accessibilityRes));
            view.setOnClickListener(v -> {
                if (tabListener != null) {
                    tabListener.onTabSelected(tab);
                }
            });
            view.setOnFocusChangeListener((v, hasFocus) -> {
                // Only gaining focus is reported; losing it is ignored.
                if (hasFocus && tabListener != null) {
                    tabListener.onTabFocused(tab);
                }
            });
            addView(view);
        }
        // Reapplies the remembered focus request now that the views exist.
        setDesiredFocusViewId(desiredFocusViewId);
    }

    /** The tab shown with the given view id, or null. */
    public MenuTab findTab(int viewId) {
        // Linear scan; -1 or an unknown id gives null.
        for (MenuTab tab : tabs) {
            if (tab.id == viewId) {
                return tab;
            }
        }
        return null;
    }
}
