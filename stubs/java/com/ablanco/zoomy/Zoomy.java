// Stand-in for com.ablanco.zoomy.Zoomy (pinch-to-zoom library): register() makes a pinch on the
// target view scale it (1x to 4x) through a ScaleGestureDetector.
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Zoomy {

    public static class Builder {

        final Activity activity;
        View target;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        /**
         * Registering the same view again replaces its earlier listener and keeps its scale.
         */
        public void register() {
            final View view = target;
            final ScaleGestureDetector detector = new ScaleGestureDetector(activity,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector d) {
                            float scale = Math.max(1f, Math.min(4f, view.getScaleX() * d.getScaleFactor()));
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            return true;
                        }
                    });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    return true;
                }
            });
        }
    }
}
