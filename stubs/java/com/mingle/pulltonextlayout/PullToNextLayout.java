/* Stand-in for the PullToNextLayout library's layout: one page per fragment, the first shown; a vertical swipe past
 * the edge of the page moves to the next or the previous one. */
package com.mingle.pulltonextlayout;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToNextLayout extends FrameLayout {
	private int current;
	private float downY;
	private final int slop;

	public PullToNextLayout(Context context) {
		this(context, null);
	}

	public PullToNextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	public void setAdapter(PullToNextAdapter adapter) {
		removeAllViews();
		FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
		for (int i = 0; i < adapter.fragments.size(); i++) {
			FrameLayout page = new FrameLayout(getContext());
			page.setId(View.generateViewId());
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			transaction.add(page.getId(), adapter.fragments.get(i));
		}
		transaction.commit();
		show(0);
	}

	public int getCurrentItem() {
		return current;
	}

	public void show(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		current = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	private boolean canScroll(int direction) {
		View page = getChildAt(current);
		return page instanceof FrameLayout && ((FrameLayout) page).getChildCount() > 0
				&& ((FrameLayout) page).getChildAt(0).canScrollVertically(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			return (dy < -slop && !canScroll(1)) || (dy > slop && !canScroll(-1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (dy < -slop) {
				show(current + 1);
			} else if (dy > slop) {
				show(current - 1);
			}
		}
		return true;
	}
}
