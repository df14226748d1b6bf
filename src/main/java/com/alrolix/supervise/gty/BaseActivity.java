/*
 * Base for the app's activities: every instance binds to TraceService in onCreate and unbinds in
 * onDestroy, so subclasses that override onTraceBridgeConnected get a call once the binder is
 * usable. It also gives helpers for the translucent status bar, an ActionBar whose home arrow
 * finishes the screen, view lookup and the shared LocationHelper.
 */
package com.alrolix.supervise.gty;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alrolix.supervise.gty.trace.TraceService;
import com.fenrito.android.platform.util.LocationHelper;

/**
 * 应用内所有界面的基类：状态栏、ActionBar、控件查找、定位器，以及与轨迹服务的绑定
 */
public class BaseActivity extends Activity {

	/**
	 * 轨迹服务的连接，onCreate中绑定，onDestroy中解绑
	 */
	protected TraceControlBridge mTraceBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTraceBridge = new TraceControlBridge() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				super.onServiceConnected(name, service);
				// The hook runs only when the binder really is a TraceControlor.
				if (getTraceControlor() != null) {
					onTraceBridgeConnected();
				}
			}
		};
		// BIND_AUTO_CREATE creates TraceService if it is not running, and the binding lasts for
		// this activity's lifetime.
		bindService(new Intent(this, TraceService.class), mTraceBridge, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Each onCreate binds once, so this single unbind balances it.
		unbindService(mTraceBridge);
		super.onDestroy();
	}

	/**
	 * 轨迹服务连接成功后调用，子类按需覆盖
	 */
	protected void onTraceBridgeConnected() {
	}

	/**
	 * 设置沉浸式状态栏
	 * @param on true打开，false关闭
	 */
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Setting or clearing only FLAG_TRANSLUCENT_STATUS leaves the window's other flags as
			// they were, and setAttributes below applies the change.
			params.flags |= bits;
		} else {
			params.flags &= ~bits;
		}
		win.setAttributes(params);
	}

	public View findViewAutoConvert(int id) {
		return findViewById(id);
	}

	/**
	 * 初始化ActionBar：标题与返回箭头
	 */
	public void initActionBar(String title) {
		// The title goes through the window rather than ActionBar.setTitle, so a later
		// Activity.setTitle (as the hosted fragments call) still reaches the bar.
		setTitle(title);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow enabled by initActionBar closes the screen; other items go to the default
		// handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获取定位器
	 */
	public LocationHelper getLocationPinner() {
		return LocationHelper.getInstance();
	}
}
