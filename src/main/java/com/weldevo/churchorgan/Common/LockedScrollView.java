package com.weldevo.churchorgan.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view whose dragging can be switched off with setScrollingEnabled; child views
 * always receive touches because nothing is intercepted.
 */
public class LockedScrollView extends HorizontalScrollView
{
    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean mScrollable = true;


    public LockedScrollView(Context context)
    {
        super(context);
    }


    public LockedScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public LockedScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    public void setScrollingEnabled(boolean enabled)
    {
        mScrollable = enabled;
    }


    public boolean isScrollable()
    {
        return mScrollable;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch(ev.getAction())
        {
            // Only ACTION_DOWN is gated: returning false here makes the view ignore the rest of
            // that gesture, so later moves never reach the default branch.
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if(mScrollable)
                    return super.onTouchEvent(ev);
                // only continue to handle the touch event if scrolling enabled
                return mScrollable;

            default:
                return super.onTouchEvent(ev);
        }
    }


    // Touch events are never intercepted from child views
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return false;
    }

}
