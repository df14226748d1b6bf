/*
 * Bound service that, while tracing, reports the device position to SUBMIT_POSITION every
 * REPORT_INTERVAL (30000 ms). Callers use the TraceControlor binder: start registers the service's
 * own location listener on every enabled provider, seeds the freshest last-known fix and schedules
 * a repeating task on the main looper. Stop cancels both, closes KeepliveActivity through a
 * package-limited broadcast and stops the service. Position reports are skipped while there is no
 * fix or no logged-in user.
 */
package com.alrolix.supervise.gty.trace;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alrolix.supervise.gty.KeepliveActivity;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.login.LoginUser;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.JsonResponseProcessor;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

/**
 * 轨迹服务：执法计时期间按固定间隔把当前位置提交到服务器
 * 
 * It keeps its own LocationManager listener, because the activities replace the listener of the
 * shared LocationHelper with their one-fix requests.
 */
public class TraceService extends Service {
	/** 位置上报间隔（毫秒） */
	public static final long REPORT_INTERVAL = 30 * 1000;

	private final TraceControlor mControlor = new TraceControlor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationManager mLocationManager;
	private Location mLastLocation;
	/**
	 * mTracing guards against a second start; mReported records whether any report has gone out
	 * since the last start.
	 */
	private boolean mTracing = false;
	private boolean mReported = false;

	/** 定时上报 */
	private final Runnable mReportTask = new Runnable() {
		@Override
		public void run() {
			reportPosition();
			// startTrace posts the first run at once, then each run schedules the next, so reports
			// go out every 30 s until removeCallbacks.
			mHandler.postDelayed(this, REPORT_INTERVAL);
		}
	};

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mLastLocation = location;
			// The first report goes out as soon as a fix is known; later ones keep the interval.
			if (mTracing && !mReported) {
				reportPosition();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mControlor;
	}

	@Override
	public void onDestroy() {
		stopTrace();
		super.onDestroy();
	}

	private void startTrace() {
		if (mTracing) {
			return;
		}
		mTracing = true;
		// This is reset so that, if no fix was known at start, the first location update triggers
		// an immediate report.
		mReported = false;
		// Started as well as bound, so tracing outlives the activities that bound it until stop().
		startService(new Intent(this, TraceService.class));
		requestLocation();
		mHandler.post(mReportTask);
	}

	private void stopTrace() {
		mTracing = false;
		mHandler.removeCallbacks(mReportTask);
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	/** 注册位置监听，并取最近一次已知位置 */
	private void requestLocation() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : mLocationManager.getProviders(true)) {
			try {
				Location last = mLocationManager.getLastKnownLocation(provider);
				// Keeps the newest last-known fix across providers, judged by its time, so the
				// immediate first report uses the freshest one.
				if (last != null && (mLastLocation == null || last.getTime() > mLastLocation.getTime())) {
					mLastLocation = last;
				}
				// Updates come every 15000 ms (half the report interval) with no distance
				// threshold. They are delivered on the main looper like the report task, so the
				// two never run at once.
				mLocationManager.requestLocationUpdates(provider, REPORT_INTERVAL / 2, 0, mLocationListener,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				// 没有定位权限
				e.printStackTrace();
			}
		}
	}

	/** 提交当前位置，未定位或未登录时不提交 */
	private void reportPosition() {
		LoginUser user = SystemConfig.getInstance().getLoginedUser();
		if (mLastLocation == null || user == null) {
			return;
		}
		mReported = true;
		InvokeParams params = new InvokeParams(ServiceType.SUBMIT_POSITION);
		params.addQueryStringParameter("yhid", user.getUserId());
		params.addQueryStringParameter("jd", String.valueOf(mLastLocation.getLongitude()));
		params.addQueryStringParameter("wd", String.valueOf(mLastLocation.getLatitude()));
		// The responses are ignored; a failed report is not retried, and the next tick simply
		// sends the newer position.
		new HttpTask().executePost(params, false, new JsonResponseProcessor() {
			@Override
			public void onSuccess(JSONObject response) {
			}

			@Override
			public void onFailure(HttpException e) {
			}
		});
	}

	/**
	 * 轨迹服务的控制器
	 */
	public class TraceControlor extends Binder {

		/** 开始定时上报位置 */
		public void start() {
			startTrace();
		}

		/** 停止上报，并关闭KeepliveActivity */
		public void stop() {
			stopTrace();
			Intent finish = new Intent(KeepliveActivity.ACTION_FINISH);
			finish.setPackage(getPackageName());
			sendBroadcast(finish);
			// stopSelf ends the started state; Android keeps the service alive while activities
			// remain bound.
			stopSelf();
		}

		/** 启动KeepliveActivity，使应用在后台时进程保持在前台 */
		public void runForeground() {
			Intent intent = new Intent(TraceService.this, KeepliveActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
