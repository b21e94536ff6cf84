/*
 * Acts only when an animation ends: it makes the card's main image INVISIBLE, which keeps its
 * layout space so the card does not resize. Start and repeat are ignored, and the animation
 * argument is never read, so a null one is accepted.
 */
package app.tv.presenters;

import android.view.View;
import android.view.animation.Animation;

import com.symerex.client.connect.tv.presenters.DraweeCardView;

/** Once a card's image has faded out over its inline preview, the image stays hidden. */
public class FadeOutAnimationListener implements Animation.AnimationListener {
    public final DraweeCardView cardView;

    public FadeOutAnimationListener(DraweeCardView cardView) {
        this.cardView = cardView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        cardView.getMainImageView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
