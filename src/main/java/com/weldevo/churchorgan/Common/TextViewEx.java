/*
 * Draws text like a TextView and, while Options.bOptionsSubtitles is set, hides itself after each
 * draw when narrower than 18 pixels and shows itself otherwise. With the option off, its
 * visibility is left unchanged, and onSizeChanged only passes through to the parent class.
 */
package com.weldevo.churchorgan.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.weldevo.churchorgan.options.Options;

public class TextViewEx extends TextView {

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEx(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
    }


    // Hides the subtitle when the view is too narrow to show it
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // The static option is read on every draw, so a changed setting takes effect at the next
        // redraw.
        if(Options.bOptionsSubtitles) {
            if (width < 18) {
                // INVISIBLE keeps the view's layout space, so hiding the text does not shift the
                // views around it.
                this.setVisibility(View.INVISIBLE);
            } else
                this.setVisibility(View.VISIBLE);
        }
    }

}
