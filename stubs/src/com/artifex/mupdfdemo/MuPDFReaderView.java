// Stand-in for MuPDF Android viewer's com.artifex.mupdfdemo.MuPDFReaderView, written for this project from its callers:
// shows one page view of its adapter at a time; a horizontal swipe or a tap on the right/left third pages on.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class MuPDFReaderView extends FrameLayout {
	private Adapter mAdapter;
	private int mCurrent;
	private float mDownX;

	public MuPDFReaderView(Context context) {
		super(context);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		removeAllViews();
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	/** Shows adapter view i alone and reports it through onMoveToChild. */
	public void setDisplayedViewIndex(int i) {
		if (mAdapter == null || i < 0 || i >= mAdapter.getCount()) {
			return;
		}
		onMoveToChild(i);
		mCurrent = i;
		removeAllViews();
		addView(mAdapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			onDocMotion();
			return true;
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float dx = x - mDownX;
			if (Math.abs(dx) > Math.max(ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4, getWidth() / 6)) {
				setDisplayedViewIndex(mCurrent + (dx < 0 ? 1 : -1));
			} else {
				onHit(Hit.Nothing);
				if (x < getWidth() / 3f) {
					setDisplayedViewIndex(mCurrent - 1);
				} else if (x > getWidth() * 2 / 3f) {
					setDisplayedViewIndex(mCurrent + 1);
				} else {
					onTapMainDocArea();
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	protected void onMoveToChild(int i) {
	}

	protected void onTapMainDocArea() {
	}

	protected void onDocMotion() {
	}

	protected void onHit(Hit item) {
	}
}
