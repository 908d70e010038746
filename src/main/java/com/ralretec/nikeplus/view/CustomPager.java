/*
 * Installs its own fragment adapter as soon as it is built. While paging is enabled, touches are
 * handled as normal ViewPager swipes. While paging is disabled, it neither intercepts nor consumes
 * drags, and each finger lift tells the PagerActivity to go back to its front webview. The enabled
 * flag is the only state the touch methods read.
 */
package com.ralretec.nikeplus.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralretec.nikeplus.PagerActivity;
import com.ralretec.nikeplus.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

// ViewPager whose paging can be switched off; while disabled, a touch-up brings the front webview back
public class CustomPager extends ViewPager {
    private int currentIndex;
    private boolean enabled;
    /**
     * Starts at -1 until setMinY is called. maxY starts the same way.
     */
    private int minY = -1;
    private int maxY = -1;
    private int currentY = 0;

    CustomPagerAdapter customPagerAdapter;

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.enabled = true;

        // The context must be a FragmentActivity because its support fragment manager backs the
        // adapter. Any other context throws ClassCastException during inflation.
        customPagerAdapter = new CustomPagerAdapter(((FragmentActivity) context).getSupportFragmentManager());
        setAdapter(customPagerAdapter);
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public void setCurrentY(int currentY) {
        this.currentY = currentY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception from the pager or from the activity call is caught and logged with its
        // full stack trace, so a touch event cannot crash the app.
        try {
            if (enabled) {
                return super.onTouchEvent(event);
            } else {
                // Only ACTION_UP acts. Down and move events are ignored, so a whole tap or drag
                // gives exactly one goFrontWebview call.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Logger.d("KOH", "CustomPager touchEvent up >>> " + event.getX() + ", " + event.getY());

                    ((PagerActivity) PagerActivity.mContext).goFrontWebview();
                }
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsStrting = sw.toString();
            Logger.e("INFO", exceptionAsStrting);
        }
        // Reached only on the disabled path or after an exception. Returning false consumes
        // nothing, so the touch can go on to the views beneath.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while disabled keeps swipes from being taken away from the child views.
        return enabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled() {
        this.enabled = true;
    }

    public void setPagingDisabled() {
        this.enabled = false;
    }

    public Boolean getPageEnabled() {
        return this.enabled;
    }
}
