// Stand-in for MuPDF Android viewer's com.artifex.mupdfdemo.MuPDFPageAdapter, written for this project from its callers.
// A renderer is not rebuilt: each page is a plain white view showing "第 n 页" centered.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {
	private final Context mContext;
	private final MuPDFCore mCore;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	@Override
	public int getCount() {
		return mCore.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView page = new TextView(mContext);
		page.setBackgroundColor(Color.WHITE);
		page.setTextColor(Color.BLACK);
		page.setTextSize(24);
		page.setGravity(Gravity.CENTER);
		page.setText("第 " + (position + 1) + " 页");
		return page;
	}
}
