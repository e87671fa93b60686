/*
 * Reflection swaps ViewPager's private scroller for a DurationScroller built with the pager's own
 * interpolator. Both touch hooks return false, so the pager's own drag and fling handling never
 * runs.
 */
package com.veltetor;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that a swipe does not page: only setCurrentItem changes the page. Its scroller
 * stretches each page scroll by the factor given to setScrollDurationFactor.
 */
public class NonSwipeableViewPager extends ViewPager {
	private DurationScroller mScroller;

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// If either field cannot be found, the exception is only printed, mScroller stays null
			// and the stock scroller is kept.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			// sInterpolator is static, hence get(null); reusing it keeps the easing the same, so
			// only the duration changes.
			mScroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
			scroller.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void setScrollDurationFactor(double factor) {
		mScroller.factor = factor;
	}

	private static class DurationScroller extends Scroller {
		double factor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The duration is scaled and then truncated to an int: a factor of 2 turns 250 ms into
			// 500 ms, and 0.5 turns it into 125 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
