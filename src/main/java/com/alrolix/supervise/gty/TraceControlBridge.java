/*
 * Keeps the bound trace service's binder when it is a TraceService.TraceControlor and hands it out
 * through getTraceControlor. It stays null until connection and is not cleared on disconnect.
 */
package com.alrolix.supervise.gty;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alrolix.supervise.gty.trace.TraceService;

public class TraceControlBridge implements ServiceConnection {

	private TraceService.TraceControlor mTraceControlor = null;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (service instanceof TraceService.TraceControlor) {
			mTraceControlor = (TraceService.TraceControlor) service;
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	public TraceService.TraceControlor getTraceControlor() {
		return mTraceControlor;
	}
}
