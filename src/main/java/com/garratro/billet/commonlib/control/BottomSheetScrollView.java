/*
 * Keeps a scroll view inside a draggable parent from giving up its gestures: whenever the content
 * is scrolled down from the top, each intercepted or handled touch asks the parent chain not to
 * intercept, so the parent can only take drags while the content sits at its top.
 */
package com.garratro.billet.commonlib.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Чтобы контент не уезжал по скроллу
 */
public class BottomSheetScrollView extends ScrollView {

    public BottomSheetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean shouldBlockParent() {
        // A scroll of zero means the content is at its top, the only case where the parent may
        // take the drag.
        return getScrollY() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (shouldBlockParent()) {
            getParent()
                    .requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (shouldBlockParent()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

}
