/*
 * Feeds every touch event on its view into a GestureDetector and reports each finished fling as a
 * swipe in one of four directions, through methods that do nothing until a subclass overrides
 * them. The axis with the larger displacement decides the direction. A fling is rejected when it
 * is shorter than SWIPE_DISTANCE along that axis or slower than SWIPE_VELOCITY on it.
 */
package gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling on the view it is set on into onSwipeLeft, onSwipeRight, onSwipeUp or
 * onSwipeDown, by the longer axis of the fling. Short or slow flings are ignored.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Smallest displacement, in the events' pixel units, along the axis that wins.
     */
    private static final int SWIPE_DISTANCE = 100;
    /**
     * Smallest fling speed along the axis that wins, in the pixels per second GestureDetector
     * reports.
     */
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event is what lets the detector follow the gesture
                // and later call onFling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling whose starting event is missing is dropped.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Ties go to the vertical branch, so a fling with dx 120 and dy -120 is tested as
                // a swipe up.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // For example, dx 150 with velocityX 80 is rejected: it is far enough but too
                    // slow.
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer is the touch result, so every down event is consumed because
        // onDown returns true.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
