/*
 * Turns raw touch events into callbacks on the listener. Every event goes first to android's
 * ScaleGestureDetector for pinches. The switch then tracks one active pointer, its last reported
 * position and a VelocityTracker that lives from down until up or cancel. setOnGestureListener has
 * to be called before events arrive, because the callbacks use mListener without a null check.
 */
package com.quatevia.client.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector on android's ScaleGestureDetector: pinches become onScale, moves past the
 * touch slop become onDrag (dx, dy since the last move), and a drag released fast enough becomes
 * onFling with the finger's velocity in pixels per second.
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    /**
     * -1 means no gesture is in progress; it is set on down and cleared on up or cancel.
     */
    private int mActivePointerId = -1;
    private float mLastTouchX, mLastTouchY;
    /**
     * Stays false until the first move past the slop; after that every move is reported until the
     * next down.
     */
    private boolean mIsDragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is not passed on. Returning false makes the scale
                // detector keep measuring from the last span it accepted.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event, so the same two-finger move can produce both
        // onScale and onDrag.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mIsDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                // If the active pointer is not in this event, findPointerIndex gives -1 and index
                // 0 is used instead.
                int index = Math.max(0, ev.findPointerIndex(mActivePointerId));
                float x = ev.getX(index);
                float y = ev.getY(index);
                // dx and dy are measured from the last reported position, which stays at the down
                // point until dragging starts. Example: with a slop of 8, a move of (6, 6) has a
                // length of about 8.49, so dragging starts and onDrag gets (6, 6).
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    // The last position only advances while dragging, so small moves below the
                    // slop add up until together they pass it.
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // The tracker samples the down event and then only the moves made after
                    // dragging has started.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // When the tracked finger lifts, the other one takes over without a jump.
                int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    // Takes index 1 when the lifted finger was at index 0, and index 0 otherwise,
                    // so the new index is always a finger that stays down.
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    // Moving the last position to the new finger stops the next dx, dy from
                    // jumping by the distance between the two fingers.
                    mLastTouchX = ev.getX(newIndex);
                    mLastTouchY = ev.getY(newIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // 1000 gives pixels per second. Example: vX = -1200 and vY = 300 compare 1200
                    // against the minimum, and onFling gets the last drag position rather than the
                    // up position.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vX = mVelocityTracker.getXVelocity();
                    float vY = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                        mListener.onFling(mLastTouchX, mLastTouchY, vX, vY);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Up falls through to here, so the tracker is recycled and the pointer cleared
                // after a fling as well.
                mActivePointerId = -1;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        return true;
    }
}
