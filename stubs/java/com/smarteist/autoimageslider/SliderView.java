// Stand-in for com.smarteist.autoimageslider.SliderView (auto image slider library): shows one of
// the adapter's slides at a time, made through its onCreateViewHolder and onBindViewHolder. A
// horizontal fling moves to the next or previous slide, wrapping round at the ends.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    SliderViewAdapter adapter;
    int position = 0;
    // Set by a fling, so the touch is taken from the slide (its click is cancelled).
    boolean flung = false;
    final GestureDetector gestureDetector;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY))
                    return false;
                flung = true;
                showSlide(velocityX < 0 ? position + 1 : position - 1);
                return true;
            }
        });
    }

    /**
     * A new adapter replaces the old one and starts again at its first slide.
     */
    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        showSlide(0);
    }

    @SuppressWarnings("unchecked")
    void showSlide(int pos) {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            position = 0;
            return;
        }
        int count = adapter.getCount();
        position = (pos % count + count) % count;
        SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        addView(holder.itemView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flung = false;
        }
        gestureDetector.onTouchEvent(ev);
        return flung;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down was already given to the detector in onInterceptTouchEvent.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            gestureDetector.onTouchEvent(ev);
        }
        return true;
    }
}
