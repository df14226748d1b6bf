/*
 * Keeps a one-pixel activity with no background alive while it is bound to TraceService, and
 * closes it when a finish broadcast arrives. onCreate shrinks the window, records the activity in
 * SuperviseApplication, binds the service and registers the receiver. onDestroy undoes those
 * steps.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.alrolix.supervise.gty.trace.TraceService;

/**
 * 1像素大小、无背景的Activity，绑定TraceService，收到结束广播时关闭
 * 
 */
public class KeepliveActivity extends Activity {
	private static final String TAG = "KeepliveActivity.java";
	/**
	 * A broadcast with this action reaches finishReceiver, whose finish() leads to onDestroy and
	 * its cleanup.
	 */
	public static final String ACTION_FINISH = "com.alrolix.supervise.gty.FINISH_KEEPLIVE_ACTIVITY";
	public static final String KEY_REMOTE = "remote";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(TAG + ":onCreate()");
		Window window = getWindow();
		// 设置窗口显示的位置为左上角
		window.setGravity(Gravity.START | Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		// With the top-left gravity set above, a 1×1 window at offset 0,0 with no background
		// leaves the activity running but barely visible.
		lp.width = 1;
		lp.height = 1;

		window.setAttributes(lp);
		window.setBackgroundDrawable(null);
		SuperviseApplication.setKeepliveActivity(this);
		
		//获取TraceService的引用
	    Intent intent = new Intent(this, TraceService.class);
	    intent.putExtra(KEY_REMOTE, true);
	    // The connection is kept in a field because onDestroy must pass this same instance to
	    // unbindService. BIND_AUTO_CREATE starts the service if it is not already running.
	    mTraceHook = new TraceControlBridge();
	    bindService(intent, mTraceHook, Context.BIND_AUTO_CREATE);
	    
	    //注册FINISH KeepliveActivity的广播接收器
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(ACTION_FINISH);
	    registerReceiver(finishReceiver, intentFilter);
	}

	protected void onDestroy() {
		super.onDestroy();
		System.out.println(TAG + ":onDestroy()");
		unbindService(mTraceHook);
		unregisterReceiver(finishReceiver);
		SuperviseApplication.removeKeepliveActivity();
	}
	
	/**
	 * TraceService的服务引用
	 */
	private TraceControlBridge mTraceHook;
	
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
