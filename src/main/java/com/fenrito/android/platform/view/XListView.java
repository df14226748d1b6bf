package com.fenrito.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新和上拉加载更多的列表。
 * 构造时即添加一个头部行（刷新不可用时高度为0），因此条目位置需减1
 */
public class XListView extends ListView {
	private static final String TEXT_PULL_REFRESH = "下拉刷新";
	private static final String TEXT_RELEASE_REFRESH = "松开刷新";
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
	private TextView mHeaderText;
	private TextView mFooterText;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/** 本次滚动是否由用户触发 */
	private boolean mUserScrolled = false;
	/** 下拉距离超过此值松开即刷新 */
	private int mRefreshDistance;
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		mRefreshDistance = padding * 5;

		LinearLayout header = new LinearLayout(context);
		mHeaderText = createTipText(context, TEXT_PULL_REFRESH, padding);
		header.addView(mHeaderText);
		addHeaderView(header, null, false);
		setHeaderDividersEnabled(false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = createTipText(context, TEXT_LOAD_MORE, padding);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText);
		addFooterView(footer, null, false);

		setPullRefreshEnable(true);
		setPullLoadEnable(false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != SCROLL_STATE_IDLE) {
					mUserScrolled = true;
				} else if (mUserScrolled) {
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

	private TextView createTipText(Context context, String text, int padding) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(text);
		return tv;
	}

	/**
	 * 设置是否可下拉刷新，头部行平时高度为0，可用时下拉才显示
	 * @param enable 是否可用
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		resetHeader();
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
		if (!mEnablePullLoad || mPullLoading || mListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText(TEXT_LOADING);
		mListener.onLoadMore();
	}

	/**
	 * 头部行恢复为高度0
	 */
	private void resetHeader() {
		mHeaderText.setText(TEXT_PULL_REFRESH);
		mHeaderText.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mEnablePullRefresh) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mDownY;
				if (mDownY >= 0 && deltaY > 0 && getFirstVisiblePosition() == 0) {
					// 下拉时显示并拉高头部，超过刷新距离提示松开
					mHeaderText.setVisibility(View.VISIBLE);
					mHeaderText.setPadding(mHeaderText.getPaddingLeft(),
							mHeaderText.getPaddingBottom() + (int) (deltaY / 3),
							mHeaderText.getPaddingRight(), mHeaderText.getPaddingBottom());
					mHeaderText.setText(deltaY > mRefreshDistance ? TEXT_RELEASE_REFRESH : TEXT_PULL_REFRESH);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && mDownY >= 0
						&& ev.getRawY() - mDownY > mRefreshDistance
						&& getFirstVisiblePosition() == 0;
				mDownY = -1;
				resetHeader();
				if (refresh && mListener != null) {
					mListener.onRefresh();
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
