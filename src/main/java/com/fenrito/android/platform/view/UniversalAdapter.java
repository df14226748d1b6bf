package com.fenrito.android.platform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrito.android.platform.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器：以列表数据填充指定的条目布局
 * @param <T> 条目数据类型
 */
public abstract class UniversalAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mData;
	private int mItemLayoutId;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public UniversalAdapter(Context context) {
		this(context, null, 0);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param data 数据（null时为空列表）
	 * @param itemLayoutId 条目布局
	 */
	public UniversalAdapter(Context context, List<T> data, int itemLayoutId) {
		mContext = context;
		mData = data != null ? data : new ArrayList<T>();
		mItemLayoutId = itemLayoutId;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 将条目数据绑定到条目视图
	 * @param position 位置
	 * @param convertView 条目视图
	 * @param itemData 条目数据
	 */
	public abstract void bindViewsData(int position, View convertView, T itemData);

	/**
	 * 获取条目的键值数据，默认没有（返回null）
	 * @param position 位置
	 * @return 键值数据
	 */
	public Map<String, Object> getMapData(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
		}
		bindViewsData(position, convertView, getItem(position));
		return convertView;
	}

	/**
	 * 在末尾追加数据（需自行调用notifyDataSetChanged）
	 * @param data 数据，null时忽略
	 */
	public void addData(List<T> data) {
		if (data != null) {
			mData.addAll(data);
		}
	}

	/**
	 * 清空数据：换用新的空列表，原列表（getData返回过的）保持不变
	 */
	public void clearData() {
		mData = new ArrayList<T>();
	}

	/**
	 * 设置数据并刷新
	 * @param data 数据（null时为空列表）
	 */
	public void setData(List<T> data) {
		mData = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	/**
	 * 获取当前数据列表
	 * @return 数据列表
	 */
	public List<T> getData() {
		return mData;
	}

	/**
	 * 在条目视图中查找子视图
	 * @param convertView 条目视图
	 * @param id 子视图id
	 * @return 子视图
	 */
	public View findViewAutoConvert(View convertView, int id) {
		return ViewUtils.findViewAutoConvert(convertView, id);
	}
}
