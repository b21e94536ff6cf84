/*
 * Forwards every focus change of a card, gained or lost alike, to its animation listener as a
 * finished animation, by calling onAnimationEnd at once. With a FadeOutAnimationListener, for
 * instance, either change hides the card's main image immediately.
 */
package app.tv.presenters;

import android.view.View;
import android.view.animation.Animation;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

/** Grows a Recently Watched card when it takes the focus and shrinks it when it loses it. */
public final class CardFocusListener implements View.OnFocusChangeListener {
    public final RecentlyWatchedPresenter presenter;
    public final Animation.AnimationListener animationListener;
    public final RecentlyWatchedPresenter.CardViewHolder holder;
    public final DraweeCardView view;
    public final ContentData data;

    public CardFocusListener(RecentlyWatchedPresenter presenter, Animation.AnimationListener animationListener,
                             RecentlyWatchedPresenter.CardViewHolder holder, DraweeCardView view, ContentData data) {
        this.presenter = presenter;
        this.animationListener = animationListener;
        this.holder = holder;
        this.view = view;
        this.data = data;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The animation argument is null, so the listener's end handler must not read it.
        animationListener.onAnimationEnd(null);
    }
}
