/*
 * Detects long presses and short taps from a stream of touch events. A down event posts a
 * CheckForLongPress runnable on a main-looper Handler to run fDuration ms later; if it runs,
 * OnLongClick is notified and mHasPerformedLongPress stops the later up from also counting as a
 * tap. An up before that cancels the pending check and notifies OnShortClick only if the finger
 * never moved past the touch slop. A second pointer or a cancel only cancels the pending check,
 * while a move past the slop restarts the timer from the new position.
 */
package com.bradevo.inframeeting;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.bradevo.inframeeting.intf.OnNotify;

public class uTouchLongClickCheck {

	/**
	 * One runnable instance is reused for every posting, so removeCallbacks with this reference
	 * cancels whatever check is still pending.
	 */
	private CheckForLongPress mPendingCheckForLongPress;

	/**
	 * Reference point for isMoved; it changes only when a move exceeds the slop, so slow drift is
	 * measured from the last big jump and not from the previous event.
	 */
	private float mLastMotionX = 0;
	private float mLastMotionY = 0;
	private int mTouchSlop;
	/**
	 * Where the finger went down; isMovedShortClick measures from here to decide whether an up
	 * still counts as a tap.
	 */
	private float mDownX = 0;
	private float mDownY = 0;
	private boolean mHasPerformedLongPress;
	private Handler mHandler = null;
	/**
	 * Hold time in milliseconds before a long press fires.
	 */
	private int fDuration = 1000;
	
	/**
	 * Set once any move in the gesture exceeds the slop, and it blocks the short click even if the
	 * finger comes back near the down point.
	 */
	private boolean misMoved;
	
	public OnNotify OnLongClick = null;
	public OnNotify OnShortClick = null;

	class CheckForLongPress implements Runnable {
		public void run() {

			// performLongClick always returns true, so a check that runs always marks the gesture
			// as a long press and the following up skips the short click.
			if (performLongClick()) {
				mHasPerformedLongPress = true;
				removeLongPressCallback();
			}
		}
	}

	public uTouchLongClickCheck() {
		mHandler = new Handler(Looper.getMainLooper());

		// S_Define.gTopActivity must already be set when this constructor runs.
		mTouchSlop = ViewConfiguration.get(S_Define.gTopActivity.getBaseContext()).getScaledTouchSlop();

	}

	public boolean onTouch_for_LongClickCheck(MotionEvent event) {

			final int action = event.getAction();
	        // Masking strips the pointer-index bits so that multi-touch actions match the plain
	        // constants.
	        switch (action & MotionEvent.ACTION_MASK) {   
	        
	            case MotionEvent.ACTION_DOWN:
					mLastMotionX = event.getX();
					mLastMotionY = event.getY();
					mDownX = mLastMotionX;
					mDownY = mLastMotionY;
	                mHasPerformedLongPress = false;
	                misMoved = false;
					postCheckForLongClick(0);
	                break;
	
	            case MotionEvent.ACTION_UP:
	            	if (!mHasPerformedLongPress) {
						removeLongPressCallback();
						if (!isMovedShortClick(event) && !misMoved) {
							performOneClick();
						}
					}
	                break;
	            case MotionEvent.ACTION_POINTER_DOWN:
	            	if (!mHasPerformedLongPress) {
						removeLongPressCallback();
	                }
	            	
	                break;
	            case MotionEvent.ACTION_POINTER_UP:
	            	if (!mHasPerformedLongPress) {
						removeLongPressCallback();
	                }
	            	
	                break;

	            case MotionEvent.ACTION_MOVE:
					if (isMoved(event)) {
						misMoved = true;
						// The pending check is cancelled and the full hold timer restarts from the
						// new spot, so a long press can still fire once the finger comes to rest.
						if (!mHasPerformedLongPress) {
							removeLongPressCallback();
							mLastMotionX = event.getX();
							mLastMotionY = event.getY();
							postCheckForLongClick(0);
						}
					}
	                break;
	                
	            case MotionEvent.ACTION_CANCEL:
	            	if (!mHasPerformedLongPress) {
	                	removeLongPressCallback();
	                }
	                
	            	break;

        }
        
        return true;
    }

	private boolean isMoved(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		// Differences are truncated to int before the comparison: with a slop of 8, a shift of 7.9
		// px counts as 7 and is not a move.
		final int deltaX = Math.abs((int) (mLastMotionX - x));
		final int deltaY = Math.abs((int) (mLastMotionY - y));
		if (deltaX >= mTouchSlop
				|| deltaY >= mTouchSlop) {
			return true;
		}
		return false;
	}
	private boolean isMovedShortClick(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		final int deltaX = Math.abs((int) (mDownX - x));
		final int deltaY = Math.abs((int) (mDownY - y));
		if (deltaX >= mTouchSlop
				|| deltaY >= mTouchSlop) {
			return true;
		}
		return false;
	}

	private void postCheckForLongClick(int delayOffset) {
		mHasPerformedLongPress = false;
		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		mHandler.postDelayed(mPendingCheckForLongPress, fDuration);
	}

	
	private void removeLongPressCallback() {
		if (mPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mPendingCheckForLongPress);
		}
	}

	

	public boolean performLongClick() {
		if (OnLongClick != null)
			OnLongClick.onNotify("");
		
		return true;
	}
	private void performOneClick() {
		if (OnShortClick != null)
			OnShortClick.onNotify("");
		
	}
	
}
