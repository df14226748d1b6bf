// Stand-in for MuPDF Android viewer's com.artifex.mupdfdemo.MuPDFReaderView, written for this project from its callers:
// shows one page view of its adapter at a time; a horizontal swipe pages on.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.MotionEvent;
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
	}

	/** Shows adapter view i alone and reports it through onMoveToChild. */
	public void setDisplayedViewIndex(int i) {
		if (i < 0 || i >= mAdapter.getCount()) {
			return;
		}
		onMoveToChild(i);
		mCurrent = i;
		removeAllViews();
		addView(mAdapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Like the viewer it stands in for, it fills the whole size offered, whatever its layout params. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
	}

	/** A swipe longer than a sixth of the width shows the next (leftwards) or previous page. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mDownX;
			if (Math.abs(dx) > getWidth() / 6f) {
				setDisplayedViewIndex(mCurrent + (dx < 0 ? 1 : -1));
			}
		}
		return true;
	}

	protected void onMoveToChild(int i) {
	}

	/** Hooks of the original viewer; this stand-in has no taps, motion or hits to report. */
	protected void onTapMainDocArea() {
	}

	protected void onDocMotion() {
	}

	protected void onHit(Hit item) {
	}
}
