/*
 * A TV card built in code as a vertical LinearLayout. A RelativeLayout stacks the image, a hidden
 * video container and a placeholder text; title and content lines sit below it. Presenters fill
 * the card through the getters and setters. The interceptor sees key events before the card's own
 * dispatch.
 */
package com.symerex.client.connect.tv.presenters;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A TV content card: an image (with a placeholder title over it until the image loads), a video
 * container for inline previews, and a title and a content line below; it grows when focused.
 * The key interceptor sees the card's keys first.
 */
public class DraweeCardView extends LinearLayout {
    private final RelativeLayout container;
    private final SimpleDraweeView mainImageView;
    private final TextView imagePlaceHolderInfo;
    private final FrameLayout videoViewContainer;
    private final TextView titleText;
    private final TextView contentText;
    private OnKeyListener keyEventInterceptor;

    public DraweeCardView(Context context, int styleRes, boolean showText) {
        // The style is applied as a theme wrapper, so every child built from getContext() takes
        // it.
        super(new android.view.ContextThemeWrapper(context, styleRes));
        setOrientation(VERTICAL);
        container = new RelativeLayout(getContext());
        // The container wraps its content, so its size follows the image size set in setCardSize.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainImageView = new SimpleDraweeView(getContext());
        container.addView(mainImageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoViewContainer = new FrameLayout(getContext());
        // Hidden until a caller shows the inline video.
        videoViewContainer.setVisibility(GONE);
        container.addView(videoViewContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imagePlaceHolderInfo = new TextView(getContext());
        imagePlaceHolderInfo.setGravity(Gravity.CENTER);
        // Added last, so the placeholder text draws on top of the image and video.
        container.addView(imagePlaceHolderInfo, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleText = new TextView(getContext());
        contentText = new TextView(getContext());
        // Fixed at construction; GONE also removes the lines' space.
        titleText.setVisibility(showText ? VISIBLE : GONE);
        contentText.setVisibility(showText ? VISIBLE : GONE);
        addView(titleText);
        addView(contentText);
    }

    public SimpleDraweeView getMainImageView() {
        return mainImageView;
    }

    public FrameLayout getVideoViewContainer() {
        return videoViewContainer;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public TextView getImagePlaceHolderInfo() {
        return imagePlaceHolderInfo;
    }

    public void setImagePlaceHolderInfo(String text) {
        imagePlaceHolderInfo.setText(text);
    }

    public void setCardSize(int width, int height) {
        // Changes only the image's width and height, in pixels.
        ViewGroup.LayoutParams params = mainImageView.getLayoutParams();
        params.width = width;
        params.height = height;
        mainImageView.setLayoutParams(params);
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setContentText(CharSequence text) {
        contentText.setText(text);
    }

    public CharSequence getTitleText() {
        return titleText.getText();
    }

    /** The card's kind: 0 an image card, 1 a card of its own drawing (no image). */
    public int cardType;
    /** Whether the title and content lines show while the card is selected. */
    public boolean showInfo = true;
    /** The details screen the card's row belongs to, if any. */
    public app.tv.presenters.lists.DetailsCallback rowItemEventListener;

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setRowItemEventListener(app.tv.presenters.lists.DetailsCallback listener) {
        this.rowItemEventListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Lines hidden here are never shown again by this class. titleText is null only while the
        // superclass constructor runs, before this constructor assigns it.
        if (!showInfo && titleText != null) {
            titleText.setVisibility(GONE);
            contentText.setVisibility(GONE);
        }
    }

    public void setKeyEventInterceptor(OnKeyListener interceptor) {
        this.keyEventInterceptor = interceptor;
    }

    public void showFocusedState() {
        // Focus is shown as selection, so the showInfo rule above applies.
        setSelected(true);
    }

    public void showUnfocusedState() {
        setSelected(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Sees both key down and key up; returning true consumes the event before the card's
        // children get it.
        if (keyEventInterceptor != null && keyEventInterceptor.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
