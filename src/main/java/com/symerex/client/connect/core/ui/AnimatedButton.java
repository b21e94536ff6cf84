/*
 * Makes a button grow while it has focus and shrink back when focus leaves. Both scale animations
 * are loaded from resources once per instance and keep their end state. When inflated from XML, a
 * resource-based android:text is replaced by the text ClientDictionary returns for that resource
 * id.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.amarillo.tv.platform.R;

import app.util.dictionary.ClientDictionary;
import app.util.ChannelBlackoutUtils;

public class AnimatedButton extends Button
{
    public Animation scaleUpAnimation;
    public Animation scaleDownAnimation;
    public boolean animating;

    public AnimatedButton(Context context)
    {
        super(context);
        initFromAttributes(null);
    }

    public AnimatedButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public AnimatedButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    /**
     * The null checks keep each animation loaded only once per instance. setFillAfter holds the
     * scaled size after an animation ends, and the scale-down listener then clears it so the view
     * returns to its unanimated state.
     */
    public void initFromAttributes(AttributeSet attrs)
    {
        if (scaleUpAnimation == null)
        {
            scaleUpAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.scale_up_tv_button_animation);
            scaleUpAnimation.setFillAfter(true);
            scaleUpAnimation.setFillEnabled(true);
        }

        if (scaleDownAnimation == null)
        {
            scaleDownAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.scale_down_tv_button_animation);
            scaleDownAnimation.setFillAfter(true);
            scaleDownAnimation.setFillEnabled(true);
            scaleDownAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation) {}

                public void onAnimationEnd(Animation animation)
                {
                    clearAnimation();
                }

                public void onAnimationRepeat(Animation animation) {}
            });
        }

        if (attrs != null) {
            String ns = ChannelBlackoutUtils.androidNamespace;
            // getAttributeResourceValue returns the -1 default when android:text is absent or is
            // literal text, so only resource-referenced text is swapped.
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if (resId != -1)
            {
                this.setText(ClientDictionary.getInstance().getString(resId));
            }
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // A view that is not visible just drops its animation. On focus gain it scales up and sets
        // the flag. On focus loss it scales down only if the flag shows an earlier scale-up, so a
        // button that never grew is not shrunk.
        if (getVisibility() != View.VISIBLE)
        {
            clearAnimation();
        }
        else if (gainFocus)
        {
            animating = true;
            startAnimation(scaleUpAnimation);
        }
        else if (animating)
        {
            animating = false;
            startAnimation(scaleDownAnimation);
        }
    }
}
