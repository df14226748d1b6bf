/*
 * A ListView that adds an empty, non-selectable header row and a footer row whose text starts a
 * load-more request. The request starts when the footer is tapped or when a user scroll comes to
 * rest on the last row. startLoadMore calls the listener's onLoadMore at most once until
 * stopLoadMore or setPullLoadEnable clears the loading flag. The footer text shows whether a load
 * is running.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持上拉加载更多的列表。
 * 构造时即添加一个头部行（下拉刷新的位置，高度为0），因此条目位置需减1
 */
public class XListView extends ListView {
	private static final String TEXT_LOAD_MORE = "加载更多";
	private static final String TEXT_LOADING = "正在加载...";

	/**
	 * 刷新和加载更多监听
	 */
	public interface IXListViewListener {
		/** 刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mFooterText;
	private boolean mEnablePullLoad = false;
	/**
	 * True from startLoadMore until stopLoadMore or setPullLoadEnable; while it is true, further
	 * taps and scrolls are ignored.
	 */
	private boolean mPullLoading = false;
	/** 本次滚动是否由用户触发 */
	private boolean mUserScrolled = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeaderView(new LinearLayout(context), null, false);
		setHeaderDividersEnabled(false);

		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText);
		addFooterView(footer, null, false);
		// Must come after the footer is built, since it writes to mFooterText; the footer starts
		// hidden.
		setPullLoadEnable(false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != SCROLL_STATE_IDLE) {
					// Any drag or fling marks the scroll as user-driven, so only motion that ends
					// at rest can trigger a load.
					mUserScrolled = true;
				} else if (mUserScrolled) {
					// getCount includes the header and footer: 10 items give 12 rows, so the
					// footer is at position 11.
					mUserScrolled = false;
					// 滚动到最后一行（底部“加载更多”可见）时加载更多
					if (getLastVisiblePosition() >= getCount() - 1) {
						startLoadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	/**
	 * 设置是否可下拉刷新（本列表不提供下拉刷新，头部行保持为空）
	 * @param enable 是否可用
	 */
	public void setPullRefreshEnable(boolean enable) {
	}

	/**
	 * 设置是否可加载更多，可用时显示底部“加载更多”
	 * @param enable 是否可用
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterText.setText(TEXT_LOAD_MORE);
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText(TEXT_LOAD_MORE);
		}
	}

	private void startLoadMore() {
		// The footer row stays in the list even while its text is hidden, so the enabled check is
		// what stops a disabled list from loading.
		if (!mEnablePullLoad || mPullLoading || mListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText(TEXT_LOADING);
		mListener.onLoadMore();
	}
}
