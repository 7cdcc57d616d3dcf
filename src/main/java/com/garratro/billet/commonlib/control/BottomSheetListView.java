package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BottomSheetListView extends ListView {
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty list never blocks the parent. Otherwise the parent is blocked unless atTop holds
     * and the last visible position is that of the last child.
     */
    public boolean shouldBlockParent() {
        if (getChildCount() <= 0) {
            return false;
        }
        boolean atTop = getFirstVisiblePosition() == 0 || getChildAt(0).getTop() == 0;
        return !(atTop && getLastVisiblePosition() == getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This is asked before super handles the event, so the parent stops intercepting the rest
        // of this gesture.
        if (shouldBlockParent()) {
            getParent()
                    .requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (shouldBlockParent()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }
}
