/*
 * A RelativeLayout that uses ViewDragHelper to let the user drag its child with id container
 * vertically, from its top padding down to 84% of the panel height. A drag can only begin when the
 * touch's screen Y falls inside the centerbut view's vertical span; once it is dragging or
 * settling, every touch goes to the helper. On release the child settles fully open or closed,
 * chosen by fling speed or by which half it sits in, and computeScroll steps that animation each
 * frame. mIsOpen records whether the child came to rest at the open end.
 */
package com.project.newspay.utils;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.project.newspay.R;

public class DraggingPanel extends RelativeLayout{

    private LinearLayout mCenterButton;
    private int mVerticalRange;
    private ViewDragHelper mDragHelper;
    /**
     * Fling speed, in pixels per second as ViewDragHelper reports it, beyond which a release
     * settles in the fling's direction whatever the position.
     */
    private final double AUTO_OPEN_SPEED_LIMIT = 800.0;
    private int mDraggingState = ViewDragHelper.STATE_IDLE;
    /**
     * Last top of the dragged child, updated on each position change and compared with 0 and
     * mVerticalRange to tell closed from open.
     */
    private int mDraggingBorder;
    private boolean mIsOpen = false;



    public DraggingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Looked up once inflation ends, since the children only exist from then on.
        mCenterButton = findViewById(R.id.centerbut);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
        mIsOpen = false;
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A panel 1000 pixels high gives a drag range of 840.
        mVerticalRange = (int) (h*0.84);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private boolean isCenterButtonTarget(MotionEvent ev) {
        int[] viewLocation = new int[2];
        mCenterButton.getLocationOnScreen(viewLocation);
        // Only the vertical band counts: the raw screen Y is compared with the button's top and
        // bottom on screen, edges excluded, and X is ignored.
        int buttonBottom =viewLocation[1] + mCenterButton.getMeasuredHeight();
        int buttonTop =viewLocation[1];
        int rawEventLocation =(int) ev.getRawY();
        if (rawEventLocation > buttonTop && rawEventLocation < buttonBottom) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception needs both the button band and the helper's own decision that a drag has
        // begun.
        if (isCenterButtonTarget(event) && mDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While moving, events keep going to the helper even after the finger leaves the button
        // band, so a drag is not cut off midway.
        if (isCenterButtonTarget(event) || isMoving()) {
            mDragHelper.processTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle animation; the next frame is requested until
        // continueSettling reports it is done.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public boolean isMoving() {
        return mDraggingState == ViewDragHelper.STATE_DRAGGING
                || mDraggingState == ViewDragHelper.STATE_SETTLING;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Empty hook run when a drag begins.
     */
    private void onStartDragging() {

    }


    public class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public void onViewDragStateChanged(int newState) {
            // Repeated reports of the same state are ignored, so the end-of-motion checks run once
            // per transition.
            if (newState == mDraggingState) {
                return;
            }
            if ((mDraggingState == ViewDragHelper.STATE_DRAGGING
                    || mDraggingState == ViewDragHelper.STATE_SETTLING)
                    && newState == ViewDragHelper.STATE_IDLE) {
                // When motion ends at the full range the panel counts as open; ending at 0 only
                // calls the empty hook below.
                if (mDraggingBorder == 0) {
                    onStopDraggingToClosed();
                } else if (mDraggingBorder == mVerticalRange) {
                    mIsOpen = true;
                }
            }
            if (newState == ViewDragHelper.STATE_DRAGGING) {
                onStartDragging();
            }
            mDraggingState = newState;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mDraggingBorder = top;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return mVerticalRange;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the child with id container can be picked up; touches on other children start
            // no drag.
            if (child.getId() == R.id.container) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            final int bottomBound = mVerticalRange;
            // Clamps to the top padding and the range: with no padding and a range of 840, a top
            // of -20 becomes 0 and 900 becomes 840.
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float actualBottom = mVerticalRange;
            // Released exactly at an end, the state is recorded and no settle is started.
            if (mDraggingBorder == 0) {
                mIsOpen =false;
                return;
            } else if (mDraggingBorder == actualBottom) {
                mIsOpen =true;
                return;
            }

            boolean settleToOpen = false;
            // Positive velocity is downward, so a fast downward fling opens and a fast upward one
            // closes.
            if (yvel > AUTO_OPEN_SPEED_LIMIT) {
                settleToOpen = true;
            } else if (yvel < -AUTO_OPEN_SPEED_LIMIT) {
                settleToOpen = false;
            } else if (mDraggingBorder > (actualBottom / 2)) {
                settleToOpen = true;
            } else if (mDraggingBorder < (actualBottom / 2)) {
                settleToOpen = false;
            } else if (mDraggingBorder == (actualBottom / 2)) {
                settleToOpen = false;
            }

            // The child always settles at x 0, with only the vertical end chosen here.
            int settleDestY =settleToOpen? mVerticalRange: 0;

            if (mDragHelper.settleCapturedViewAt(0, settleDestY)) {
                ViewCompat.postInvalidateOnAnimation(DraggingPanel.this);
            }
        }
    }

    /**
     * Empty hook run when a drag or settle comes to rest at the top.
     */
    private void onStopDraggingToClosed() {

    }
}
