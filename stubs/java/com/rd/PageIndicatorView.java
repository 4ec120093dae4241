/*
 * Stand-in for PageIndicatorView (com.rd), which no registry here serves: one dot per page of the
 * bound ViewPager, the current page's dot filled and the others hollow.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    public int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    public int getSelection() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float radius = getResources().getDisplayMetrics().density * 4;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(radius / 2);
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == getSelection() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
