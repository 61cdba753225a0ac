/*
 * Contract for a touch handler that takes MotionEvents, reports whether it is scaling, and passes
 * gestures to one listener.
 */
package com.quatevia.client.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
