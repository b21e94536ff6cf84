/*
 * Gives a text view a focus scale effect around a configurable horizontal pivot and text colors
 * for the focused, normal, pressed and disabled states. Colors come from selected or non-selected
 * resource sets, chosen by the selected state, until setColors supplies custom ones. Scale, pivot
 * and duration come from styled attributes, with resource defaults. A resource-based android:text
 * is replaced through ClientDictionary. Selecting the view cancels any running scale and applies
 * the pressed color.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import com.amarillo.tv.platform.R;

import app.base.lib.core.util.AnimatedTextStyleable;
import app.util.dictionary.ClientDictionary;
import app.util.ChannelBlackoutUtils;

public class AnimatedTextView extends AppCompatTextView
{
    public Animation scaleUpAnimation;
    public Animation scaleDownAnimation;
    public int focusedColor;
    public int pressedColor;
    public int normalColor;
    public int disabledColor;
    public boolean focusAnimated;
    public boolean customColorsSet;
    public int unFocusedTextColor;
    /**
     * When false, setSelected does nothing at all, which also silences the selection made by touch
     * and click.
     */
    public boolean selectable = true;


    public AnimatedTextView(Context context)
    {
        super(context);
        initFromAttributes(null);
    }

    public AnimatedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initFromAttributes(attrs);
    }

    public AnimatedTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initFromAttributes(attrs);
    }

    /**
     * Returns at once after setColors has run, so custom colors survive selection changes; the
     * disabled color always comes from the same resource.
     */
    private void setupColors(boolean selected)
    {
        if (customColorsSet)
        {
            return;
        }

        if (selected)
        {
            focusedColor = resolveColor(R.color.selected_text_color_focused_state);
            pressedColor = resolveColor(R.color.selected_text_color_pressed_state);
            normalColor = resolveColor(R.color.selected_text_color_normal_state);
        }
        else
        {
            focusedColor = resolveColor(R.color.non_selected_text_color_focused_state);
            pressedColor = resolveColor(R.color.non_selected_text_color_pressed_state);
            normalColor = resolveColor(R.color.non_selected_text_color_normal_state);
        }

        disabledColor = resolveColor(R.color.disabled_text_color_normal_state);
    }

    public final void initFromAttributes(AttributeSet attrs)
    {
        // Colors are resolved before attributes are read, using the selected state at construction
        // time.
        setupColors(isSelected());

        // Pivot is a percentage of the view's width; 50 places it at the horizontal center.
        float pivotX = 50f;
        float scale;
        int duration;

        TypedValue scaleType = new TypedValue();
        getResources().getValue(R.fraction.scale_normal, scaleType, true);
        scale = scaleType.getFloat();

        duration = getResources().getInteger(R.integer.default_text_animation_duration);

        Context context = getContext();

        if (context != null && attrs != null)
        {
            // Indexes 0, 1 and 2 are positions in AnimatedTextStyleable.ATTRS, read as duration,
            // pivot and scale; the array must be recycled after reading.
            TypedArray a = context.obtainStyledAttributes(attrs, AnimatedTextStyleable.ATTRS);

            pivotX = a.getInt(1, 50);

            scale = a.getFloat(2, scaleType.getFloat());

            duration = a.getInt(0, duration);

            a.recycle();

            String ns = ChannelBlackoutUtils.androidNamespace;
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if (resId != -1)
            {
                setText(ClientDictionary.getInstance().getString(resId));
            }
        }

        // Example: with pivotX 25 and scale 1.1, the view grows from 1.0 to 1.1 about a point a
        // quarter of the way across and halfway down; scale-down is the exact reverse.
        scaleUpAnimation = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, pivotX / 100, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation = new ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, pivotX / 100, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleUpAnimation.setDuration(duration);
        scaleDownAnimation.setDuration(duration);

        scaleUpAnimation.setFillAfter(true);
        scaleUpAnimation.setFillEnabled(true);

        scaleDownAnimation.setFillAfter(true);
        scaleDownAnimation.setFillEnabled(true);
    }

    public int resolveColor(int resId)
    {
        return ChannelBlackoutUtils.getColor(getContext(), resId);
    }

    /**
     * Arguments are color resource ids, not color values; setting the flag stops setupColors from
     * overwriting them, and disabledColor is left unchanged.
     */
    public void setColors(int focusedColor, int pressedColor, int normalColor)
    {
        customColorsSet = true;
        this.focusedColor = ChannelBlackoutUtils.getColor(getContext(), focusedColor);
        this.pressedColor = ChannelBlackoutUtils.getColor(getContext(), pressedColor);
        this.normalColor = ChannelBlackoutUtils.getColor(getContext(), normalColor);

        setTextColor(this.normalColor);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus)
        {
            focusAnimated = true;
            startAnimation(scaleUpAnimation);
            setTextColor(focusedColor);
        }
        else
        {
            if (focusAnimated)
            {
                startAnimation(scaleDownAnimation);
                focusAnimated = false;
            }

            // The normal color is applied first and then replaced when a custom unfocused color
            // exists; 0 means none is set, so a fully transparent color cannot be chosen here.
            setTextColor(normalColor);
            // Check if custom unfocus color is set
            if (unFocusedTextColor != 0)
            {
                setTextColor(unFocusedTextColor);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Marking the view selected before the superclass handles the press makes the pressed
        // color show right away.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            setSelected(true);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick()
    {
        setSelected(true);
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        if (!enabled)
        {
            setTextColor(disabledColor);
        }
        else
        {
            // Re-enabling restores the color for the current focus state.
            setTextColor(isFocused() ? focusedColor : normalColor);
        }
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    @Override
    public void setSelected(boolean selected)
    {
        if (this.selectable)
        {
            // Colors are recomputed for the new state, and then pressedColor is applied even when
            // deselecting. Clearing the animation drops any scale-up, so focusAnimated is reset to
            // keep the next focus loss from scaling down.
            super.setSelected(selected);

            setupColors(selected);

            clearAnimation();
            focusAnimated = false;
            setTextColor(pressedColor);
        }
    }

    public void setUnFocusedTextColor(int color)
    {
        // Set unfocus text color
        unFocusedTextColor = color;
    }
}
