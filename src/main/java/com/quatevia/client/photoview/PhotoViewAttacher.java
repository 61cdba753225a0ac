package com.quatevia.client.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.quatevia.client.photoview.gestures.GestureDetector;
import com.quatevia.client.photoview.gestures.OnGestureListener;
import com.quatevia.client.photoview.gestures.ScaleDragDetector;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view (centred), pinching zooms it
 * between 1x and 3x of that, dragging and flinging move a zoomed picture, and a single tap is
 * reported to the OnPhotoTapListener. Inside a ViewPager, a drag that reaches the picture's edge
 * is left to the pager, so pages still turn. Call update() when the drawable changes.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private final OverScroller mScroller;

    // The fitted picture (base) and the user's zoom and move on top of it (supp).
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private int mScrollEdge = EDGE_BOTH;
    private int mViewWidth, mViewHeight;
    private int mFlingX, mFlingY;

    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        mImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mImageView.setScaleType(ScaleType.MATRIX);

        mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);
        mScroller = new OverScroller(imageView.getContext());
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mPhotoTapListener != null) {
                            RectF rect = getDisplayRect();
                            float x = e.getX(), y = e.getY();
                            if (rect != null && rect.width() > 0 && rect.height() > 0) {
                                x = (x - rect.left) / rect.width();
                                y = (y - rect.top) / rect.height();
                            }
                            mPhotoTapListener.onPhotoTap(mImageView, x, y);
                        }
                        return true;
                    }
                });

        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Fits the current drawable to the view again and drops any zoom. Does nothing to the base
     * until the view has a size; the first layout fits it then.
     */
    public void update() {
        updateBaseMatrix();
    }

    @Override
    public void onGlobalLayout() {
        int width = getImageViewWidth();
        int height = getImageViewHeight();
        if (width != mViewWidth || height != mViewHeight) {
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the pager from taking the gesture until a drag reaches an edge.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pinched below the fitted size: back to it.
                if (getScale() < MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        float factor = MIN_SCALE / getScale();
                        mSuppMatrix.postScale(factor, factor, rect.centerX(), rect.centerY());
                        checkAndDisplayMatrix();
                    }
                }
                break;
        }
        mScaleDragDetector.onTouchEvent(ev);
        mTapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        ViewParent parent = mImageView.getParent();
        if (parent != null && !mScaleDragDetector.isScaling()) {
            if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                    || (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // The scroller runs in the picture's offset (-left, -top), which moves against the finger.
        mFlingX = Math.round(-rect.left);
        mFlingY = Math.round(-rect.top);
        int minX = mFlingX, maxX = mFlingX, minY = mFlingY, maxY = mFlingY;
        if (viewWidth < rect.width()) {
            minX = 0;
            maxX = Math.round(rect.width() - viewWidth);
        }
        if (viewHeight < rect.height()) {
            minY = 0;
            maxY = Math.round(rect.height() - viewHeight);
        }
        if (minX != maxX || minY != maxY) {
            mScroller.fling(mFlingX, mFlingY, Math.round(-velocityX), Math.round(-velocityY),
                    minX, maxX, minY, maxY);
            ViewCompat.postOnAnimation(mImageView, mFlingRunnable);
        }
    }

    private final Runnable mFlingRunnable = new Runnable() {

        @Override
        public void run() {
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            mSuppMatrix.postTranslate(mFlingX - newX, mFlingY - newY);
            checkAndDisplayMatrix();
            mFlingX = newX;
            mFlingY = newY;
            ViewCompat.postOnAnimation(mImageView, this);
        }
    };

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if (scale * scaleFactor > MAX_SCALE) {
            scaleFactor = MAX_SCALE / scale;
        }
        mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        mViewWidth = getImageViewWidth();
        mViewHeight = getImageViewHeight();
        Drawable d = mImageView.getDrawable();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (d != null && mViewWidth > 0 && mViewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, mViewWidth, mViewHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * The drawable's bounds on screen, or null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Centres the picture along an axis where it is smaller than the view, and otherwise keeps
     * it covering the view; records which horizontal edges are reached.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            mScrollEdge = EDGE_BOTH;
            return;
        }
        float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;

        int viewHeight = getImageViewHeight();
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        int viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else if (rect.left == 0) {
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right == viewWidth) {
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }

        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    private int getImageViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * x and y say where the tap fell as a fraction of the shown picture's width and height
     * (0 to 1 on the picture); without a drawable they are view pixels.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
