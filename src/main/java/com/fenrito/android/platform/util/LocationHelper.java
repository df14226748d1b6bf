/*
 * Keeps one shared locator that gets positions from the platform LocationManager, reverse-geocodes
 * a city and address with Geocoder, and reports each result as a BDLocation. initContext must run
 * before startLocation, because it sets the context, main-thread handler and manager that every
 * other method uses. startLocation records the listener, checks permission and enabled providers,
 * delivers the newest last-known fix at once, and then subscribes for updates unless a single fix
 * has already been given. Each callback is posted to the main thread and dropped if mListener has
 * been replaced in the meantime.
 */
package com.fenrito.android.platform.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位帮助类（单例）：位置取自系统LocationManager，城市和地址由Geocoder反查
 */
public class LocationHelper {
	/** 错误码：没有定位权限 */
	private static final int ERROR_NO_PERMISSION = 1;
	/** 错误码：没有可用的定位服务（GPS、网络定位均未开启） */
	private static final int ERROR_NO_PROVIDER = 2;

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static LocationHelper sInstance;

	private Context mContext;
	private LocationManager mLocationManager;
	private Handler mMainHandler;
	/**
	 * This is the interval in milliseconds passed to requestLocationUpdates. A value of 0 or less
	 * means single-shot mode, and it is read both when starting and on every update.
	 */
	private int mScanSpan = 0;
	/**
	 * Holds the current result target. Posted callbacks compare against it, so replacing or
	 * clearing it silences any results still in flight for an older listener.
	 */
	private PinLocationListener mListener;

	/**
	 * 定位结果监听
	 */
	public interface PinLocationListener {
		/**
		 * 定位成功
		 * @param location 位置（经纬度、城市、地址）
		 */
		void onSuccess(BDLocation location);

		/**
		 * 定位失败
		 * @param errorCode 错误码
		 */
		void onFailure(int errorCode);
	}

	private final LocationListener mSystemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// 单次定位：收到第一个位置后停止更新
			if (mScanSpan <= 0) {
				// Both GPS and network are subscribed with this same listener, so removing it
				// stops updates from every provider, and only the first fix from either is
				// reported.
				mLocationManager.removeUpdates(this);
			}
			deliverLocation(location, mListener);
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

	private LocationHelper() {
	}

	public static synchronized LocationHelper getInstance() {
		if (sInstance == null) {
			sInstance = new LocationHelper();
		}
		return sInstance;
	}

	/**
	 * 初始化（在Application中调用）
	 * @param context 上下文
	 */
	public void initContext(Context context) {
		// Re-initialising stops updates from the previous manager and clears the listener, so any
		// pending callbacks are dropped.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mSystemListener);
		}
		mListener = null;
		// Keeping the application context means the singleton does not hold on to an Activity.
		mContext = context.getApplicationContext();
		mMainHandler = new Handler(Looper.getMainLooper());
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 设置定位间隔
	 * @param scanSpan 间隔(毫秒)，0表示只定位一次
	 */
	public void setScanSpan(int scanSpan) {
		this.mScanSpan = scanSpan;
	}

	/**
	 * 开始定位（替换之前的监听）
	 * @param listener 定位结果监听
	 */
	public void startLocation(PinLocationListener listener) {
		// Requires initContext to have run first, since mLocationManager is used here without a
		// check. Any earlier subscription is cancelled before the new listener takes over.
		mLocationManager.removeUpdates(mSystemListener);
		mListener = listener;
		// Either fine or coarse permission is enough. With neither, failure code 1 is posted.
		if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				&& !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			deliverFailure(ERROR_NO_PERMISSION, listener);
			return;
		}
		List<String> providers = new ArrayList<String>();
		// Only the GPS and network providers are considered. Disabled ones are skipped, and if
		// both are off, failure code 2 is posted.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (mLocationManager.isProviderEnabled(provider)) {
				providers.add(provider);
			}
		}
		if (providers.isEmpty()) {
			deliverFailure(ERROR_NO_PROVIDER, listener);
			return;
		}
		// 先用最近一次已知位置立即给出结果
		Location last = null;
		for (String provider : providers) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			// Keeps the fix with the latest timestamp. For example, a GPS fix at time 1000 and a
			// network fix at time 5000 gives the network fix.
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		if (last != null) {
			deliverLocation(last, listener);
			// In single-shot mode the cached fix is the only result. When there is no cached fix,
			// updates are requested even in single-shot mode, and the first update then stops
			// them.
			if (mScanSpan <= 0) {
				return;
			}
		}
		for (String provider : providers) {
			// Callbacks run on the main looper, so mListener is only touched from the main thread
			// on this path.
			mLocationManager.requestLocationUpdates(provider, mScanSpan, 0, mSystemListener,
					Looper.getMainLooper());
		}
	}

	private boolean hasPermission(String permission) {
		return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED;
	}

	private void deliverFailure(final int errorCode, final PinLocationListener target) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Skips the callback if startLocation or initContext replaced the listener before
				// this ran.
				if (mListener == target) {
					target.onFailure(errorCode);
				}
			}
		});
	}

	/**
	 * 后台反查城市和地址，在主线程回调
	 */
	private void deliverLocation(final Location location, final PinLocationListener target) {
		// Geocoder can block on the network, so each fix gets its own thread. Results from
		// overlapping threads may arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation bdLocation = new BDLocation();
				bdLocation.setLatitude(location.getLatitude());
				bdLocation.setLongitude(location.getLongitude());
				fillAddress(location, bdLocation);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// 监听已被替换时丢弃
						if (mListener == target) {
							target.onSuccess(bdLocation);
						}
					}
				});
			}
		}).start();
	}

	private void fillAddress(Location location, BDLocation bdLocation) {
		try {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				// The locality and the first address line are stored as returned, which may be
				// null.
				bdLocation.setCity(address.getLocality());
				bdLocation.setAddrStr(address.getAddressLine(0));
			}
		} catch (Exception e) {
			// 网络不可用等，城市和地址留空
		}
	}
}
