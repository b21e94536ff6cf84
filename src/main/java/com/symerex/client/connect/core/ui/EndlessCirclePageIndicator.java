/*
 * Draws one circle outline per item and fills the circle of the current item. It listens to a
 * ViewPager and maps the selected page to a dot, taking the page modulo count in endless mode.
 * count and current are public and any change to them through the setters redraws the view.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a pager, one per item, the current one filled; in endless mode the pager's
 * page is taken modulo the item count.
 */
public class EndlessCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean endless;
    public int count;
    public int current;

    public EndlessCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dots are drawn in opaque white.
        paint.setColor(0xFFFFFFFF);
    }

    public void setIsEndlessIndicator(boolean endless) {
        this.endless = endless;
    }

    public void setViewPager(ViewPager pager) {
        // Removing first means that calling setViewPager twice does not register this view twice.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        // Syncs the dot with the pager's current page at once, without waiting for a page change.
        onPageSelected(pager.getCurrentItem());
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Example: count 5 and endless page 12 give dot 2. Outside endless mode, a page at or
        // beyond count fills no dot. A count of 0 skips the modulo.
        current = endless && count > 0 ? position % count : position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a height of 20 px gives radius 5, with dot centres at x = 10, 30, 50 and so on,
        // so each dot is separated from the next by one diameter.
        float radius = getHeight() / 4f;
        for (int i = 0; i < count; i++) {
            // The style is set before each circle, because the paint is shared by all the dots.
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(radius * 2 + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }
}
