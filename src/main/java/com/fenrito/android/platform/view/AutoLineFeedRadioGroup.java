/*
 * Keeps at most one CompoundButton child checked inside a wrapping layout. Each button added
 * through addView gets a shared listener. Checking a button unchecks the others and records its
 * id, unchecking the current one records -1, and each change is reported to the group listener. A
 * guard flag stops the uncheck calls made during that sync from re-entering the listener.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * 自动换行的单选组：子单选按钮按行排列，同一时间只有一个被选中
 */
public class AutoLineFeedRadioGroup extends AutoLineFeedLayout {

	/**
	 * 选中项改变监听
	 */
	public interface OnCheckedChangeListener {
		/**
		 * 选中项改变
		 * @param group 单选组
		 * @param checkedId 选中按钮的id，没有选中时为-1
		 */
		void onCheckedChanged(AutoLineFeedRadioGroup group, int checkedId);
	}

	/** 当前选中按钮id，-1表示没有 */
	private int mCheckedId = -1;
	/** 正在同步各按钮状态，忽略期间的状态回调 */
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * Each button's own listener is replaced by this one, so the group receives all check events
	 * from its direct button children.
	 */
	private final CompoundButton.OnCheckedChangeListener mChildListener =
			new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange) {
				return;
			}
			if (isChecked) {
				setCheckedButton(buttonView);
			} else if (buttonView.getId() == mCheckedId) {
				setCheckedId(-1);
			}
		}
	};

	public AutoLineFeedRadioGroup(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public AutoLineFeedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * 获取选中按钮的id
	 * @return id，没有选中时为-1
	 */
	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) child;
			button.setOnCheckedChangeListener(mChildListener);
			super.addView(child, index, params);
			// A button that arrives already checked takes over the selection. For example, adding
			// a checked A and then a checked B leaves only B checked and reports B's id.
			if (button.isChecked()) {
				setCheckedButton(button);
			}
		} else {
			super.addView(child, index, params);
		}
	}

	/**
	 * 选中指定按钮，取消其他按钮的选中
	 */
	private void setCheckedButton(CompoundButton button) {
		// The guard must be set before unchecking. Otherwise each setChecked(false) would call
		// back into mChildListener and report -1 for the old selection.
		mProtectFromCheckedChange = true;
		// Only direct children are scanned, so a button nested inside another container is not
		// part of the group.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != button && child instanceof CompoundButton) {
				((CompoundButton) child).setChecked(false);
			}
		}
		mProtectFromCheckedChange = false;
		// The group listener fires even when the id has not changed.
		setCheckedId(button.getId());
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}
}
