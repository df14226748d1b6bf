/*
 * Home screen that runs an inspection timer, shows local air quality and an inspection count, and
 * opens the other screens. On each resume a location lookup trims a trailing 市 from the city name.
 * The trimmed name and the logged-in user id are then posted to fetch air and statistic data for
 * the text views. Timer state lives in mTimeRecord: start() creates and saves a record, and
 * mTimerTask reposts itself every second to show elapsed time. finishTimer() marks the record
 * finished, saves it, queues it for submission and clears it. An unfinished record saved by start
 * or onPause is reloaded once the trace bridge connects, then resumed through restart().
 */
package com.alrolix.supervise.gty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.alrolix.supervise.gty.bean.ActorPool;
import com.alrolix.supervise.gty.bean.AqiModel;
import com.alrolix.supervise.gty.bean.SpecialAction;
import com.alrolix.supervise.gty.bean.Statistic;
import com.alrolix.supervise.gty.bean.TimeRecord;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.bean.Zzjgb;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.sync.SyncSubmitManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.dialog.BaseDialog;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.JsonResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.LocationHelper;
import com.fenrito.android.platform.util.NetworkUtils;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	
	private Button mBtnTimeKeeper;
	private Button mBtnGrid;
	private Button mBtnInspect;
	private Button mBtnManual;
	
	private TextView mTxtCity;
	private TextView mTxtRefresh;
	private TextView mTxtStatisticTitle;
	private TextView mTxtStatisticCount;
	private TextView mTxtAqiValue;
	private TextView mTxtAqiColor;
	private TextView mTxtFactor;
	private TextView mTxtPm25;
	private TextView mTxtTips;
	
	/**
	 * Current inspection record, or null when no timer is running; onClick, onKeyDown, onPause and
	 * onTraceBridgeConnected all branch on this.
	 */
	private TimeRecord mTimeRecord = null;
	
	/**
	 * Created lazily by start() or restart() on the main thread; finishTimer removes the pending
	 * tick from it.
	 */
	Handler mTimerHandler = null;
	
	private ImageView mImageSuperviseCount;
	
	/** 计时器 */
	private Runnable mTimerTask = new Runnable() {
		
		@Override
		public void run() {
			// Elapsed time comes from the stored start date rather than a tick count, so a record
			// restored from the database shows the total time since its first start. For example,
			// a start 3725 seconds ago shows 01:02:05.
			Date start = mTimeRecord.getStart();
			Date current = new Date();
			long timeCount = (current.getTime() - start.getTime()) / 1000;
			mBtnTimeKeeper.setText(convertTimerCount(timeCount));
			// Each tick reposts itself one second later, so ticking continues until finishTimer
			// removes the callback.
			mTimerHandler.postDelayed(this, 1000);
		}
	};
	
	// 定位监听
	private LocationHelper.PinLocationListener mPinListener = new LocationHelper.PinLocationListener() {
		
		@Override
		public void onSuccess(BDLocation location) {
			String city = location.getCity();
			if(!TextUtils.isEmpty(city)){
				// The trailing 市 is dropped, so the shorter name is both displayed and sent as the
				// city parameter of the home-data request.
				if(city.endsWith("市")){
					city = city.substring(0, city.length() - 1);
				}
				mTxtCity.setText(city);
				initAQI(city);
			}
		}
		
		// A failed lookup leaves the city and air views as they were.
		@Override
		public void onFailure(int errorCode) {
			
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus(true); // 沉浸式状态栏
		setContentView(R.layout.activity_main);
		
		mBtnTimeKeeper = (Button) findViewAutoConvert(R.id.time_keeper);
		mBtnTimeKeeper.setOnClickListener(this);
		mBtnTimeKeeper.setOnTouchListener(this);
		mBtnGrid = (Button) findViewAutoConvert(R.id.grid_map);
		mBtnGrid.setOnClickListener(this);
		mBtnInspect = (Button) findViewAutoConvert(R.id.inspect);
		mBtnInspect.setOnClickListener(this);
		mBtnManual = (Button) findViewAutoConvert(R.id.env_law_manual);
		mBtnManual.setOnClickListener(this);
		
		mTxtCity = (TextView) findViewAutoConvert(R.id.city);
		mTxtRefresh = (TextView) findViewAutoConvert(R.id.refresh_time);
		mTxtStatisticTitle = (TextView) findViewAutoConvert(R.id.statistic_title);
		mTxtStatisticCount = (TextView) findViewAutoConvert(R.id.statistic_count);
		mTxtAqiValue = (TextView) findViewAutoConvert(R.id.aqi_value);
		mTxtAqiColor = (TextView) findViewAutoConvert(R.id.aqi_level_indicator);
		mTxtFactor = (TextView) findViewAutoConvert(R.id.principal_factor);
		mTxtPm25 = (TextView) findViewAutoConvert(R.id.pm25_value);
		mTxtTips = (TextView) findViewAutoConvert(R.id.label_tip);
		
		mImageSuperviseCount = (ImageView) findViewAutoConvert(R.id.supervise_count_decorate);
		mImageSuperviseCount.setOnClickListener(this);
		
		// 同步公共字典
		if(NetworkUtils.isNetworkOpened(this)){
			// The dictionary sync is attempted only when a network is open at creation time;
			// otherwise the local tables stay as they are.
			syncComnCode();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A scan span of 0 is set before each start, and the lookup reruns on every resume, so
		// city, air and count refresh whenever the screen returns.
		getLocationPinner().setScanSpan(0);
		getLocationPinner().startLocation(mPinListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A running timer is persisted on every pause, so loadUnfinishTimeRecord can recover it if
		// the activity is recreated.
		if(mTimeRecord != null && !mTimeRecord.isFinish()){
			saveRecordLocal(mTimeRecord);
		}
	}
	
	/** 保存未完成的记录 */
	private void saveRecordLocal(TimeRecord record) {
		try {
			// Failures are only printed, so a failed save leaves the timer running in memory but
			// without a stored row.
			DbHelper.getDbUtils().saveOrUpdate(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// Back shows the dialog only while a timer runs; with no record the default back
			// handling applies.
			if(mTimeRecord != null){
				MessageDialog dialog = new MessageDialog(this, "确定退出吗？");
				dialog.setPositiveButton("后台运行", new BaseDialog.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog, View v) {
						// 后台运行 keeps the running record as it is and calls runForeground on the
						// trace controller before closing the screen. The record saved in onPause
						// lets the timer resume on the next launch.
						mTraceBridge.getTraceControlor().runForeground();
						MainActivity.this.finish();
					}
				});
				dialog.setNegativeButton("退出", new BaseDialog.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog, View v) {
						// The 退出 choice does not exit; it only tells the user to stop the timer
						// first.
						Toast.makeText(MainActivity.this, "请先停止计时", Toast.LENGTH_LONG).show();
					}
				});
				dialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onTraceBridgeConnected() {
		// Loading only happens when no record is held, so a bridge connecting while a timer
		// already runs does not reload or restart it.
		if (mTimeRecord == null) loadUnfinishTimeRecord();
	}

	/** 获取未完成的记录 */
	private void loadUnfinishTimeRecord() {
		try {
			DbUtils dbUtils = DbHelper.getDbUtils();
			// The table check skips the query when no TimeRecord table exists yet.
			if(dbUtils.tableIsExist(TimeRecord.class)){
				Selector s = Selector.from(TimeRecord.class);
				// Unfinished records are matched by IS_FINISH equal to "0". findFirst returns one
				// of them, or null when none match, in which case nothing is restarted.
				s.where("IS_FINISH", "=", "0");
				
				mTimeRecord = dbUtils.findFirst(s);
				
				if(mTimeRecord != null){
					restart();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_keeper:
			// The same button starts or stops the timer depending on mTimeRecord, and each path
			// asks for confirmation first.
			if (mTimeRecord == null) startTimer(); else stopTimer();
			break;
		case R.id.supervise_count_decorate: {
			String countStr = mTxtStatisticCount.getText().toString();
			if(!TextUtils.isEmpty(countStr)){
				// The count text comes from the server statistic; the supervised list opens only
				// when that count is above zero.
				int count = Integer.parseInt(countStr);
				if(count > 0){
					Intent listIntent = new Intent(this, SupervisedListActivity.class);
					startActivity(listIntent);
				}
			}
		}
			break;
		case R.id.inspect: {
			Intent start = new Intent(this, SuperviseActivity.class);
			startActivity(start);
		}
			break;
		case R.id.grid_map: {
			Intent grid = new Intent(this, GridMapActivity.class);
			startActivity(grid);
		}
			break;
		case R.id.env_law_manual: {
			Intent lawManual = new Intent(SuperviseIntent.ACTION_LAW_MANUAL);
			startActivity(lawManual);
		}
			break;

		default:
			break;
		}
	}
	
	/** 开始执法计时 */
	private void startTimer(){
		MessageDialog startDialog = new MessageDialog(this, "您要开始执法计时吗？");
		startDialog.setPositiveButton("开始", new BaseDialog.OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog, View v) {
				// The record and timer are created only after the user confirms with 开始.
				start();
			}
		});
		startDialog.show();
	}
	
	/** 停止执法计时 */
	private void stopTimer(){
		MessageDialog finishDialog = new MessageDialog(this, "您要结束执法计时吗？");
		finishDialog.setPositiveButton("结束", new BaseDialog.OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog, View v) {
				finishTimer();
			}
		});
		finishDialog.show();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing tints the button text and releasing restores white.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			((Button)v).setTextColor(Color.parseColor("#FE5C57"));
			break;
		case MotionEvent.ACTION_UP:
			((Button)v).setTextColor(Color.WHITE);
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}

	/** 获取空气、巡检数量接口 */
	private void initAQI(String city) {
		InvokeParams params = new InvokeParams(ServiceType.GET_HOME_DATA);
		// The request carries the user id as yhid and the trimmed city name.
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addQueryStringParameter("city", city);
		HttpTask task = new HttpTask(this);
		task.executePost(params, false, new JsonResponseProcessor() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Only a result of "1" is rendered. The air and statistic objects are each
				// rendered only when present, so a response with just one of them leaves the other
				// views unchanged.
				if("1".equals(response.optString("result"))){
					JSONObject data = response.optJSONObject("data");
					JSONObject aqiJson = data.optJSONObject("air");
					JSONObject statisticJson = data.optJSONObject("statistic");
					if(aqiJson != null){
						AqiModel aqi = BeanUtil.convertJsonStr2Entity(aqiJson.toString(), AqiModel.class);
						renderAQI(aqi);
					}
					if(statisticJson != null){
						Statistic s = BeanUtil.convertJsonStr2Entity(statisticJson.toString(), Statistic.class);
						renderStatistic(s);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException e) {}
		});
	}

	/** 渲染空气信息 */
	private void renderAQI(AqiModel aqi) {
		mTxtRefresh.setText(aqi.getTimeDesc());
        // The same level color tints the value text and the indicator background.
        int color = aqi.getPowerColor();
        mTxtAqiValue.setTextColor(color);
        mTxtAqiValue.setText(aqi.getValue());
        mTxtAqiColor.setText(aqi.getLevel());
        
        // The indicator background from the layout is recolored in place as a GradientDrawable.
        GradientDrawable bg = (GradientDrawable) mTxtAqiColor.getBackground();
		bg.setColor(color);
		mTxtAqiColor.setBackground(bg);
        
        mTxtFactor.setText(aqi.getPrincipalFactor());
        mTxtPm25.setText(aqi.getPm25());
        mTxtTips.setText("温馨提示：" + aqi.getTips());
	}
	
	/** 渲染统计信息 */
	private void renderStatistic(Statistic statistic) {
		mTxtStatisticTitle.setText(statistic.getTitle());
		mTxtStatisticCount.setText(statistic.getCount());
	}

	/** 执法开始 */
	@SuppressLint("NewApi")
	private void start(){
		if(mTimerHandler == null){
			mTimerHandler = new Handler();
		}
		
		// The running clock uses 36sp text; finishTimer sets it back to 20sp.
		mBtnTimeKeeper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		createAppearAnimator(mBtnInspect).start();
		createAppearAnimator(mBtnManual).start();
		
		mTimeRecord = new TimeRecord();
		// A random UUID identifies the record locally and in the submission queue.
		mTimeRecord.setId(UUID.randomUUID().toString());
		mTimeRecord.setInspector(SystemConfig.getInstance().getLoginedUser().getUserId());
		Date startTime = new Date();
		mTimeRecord.setStart(startTime);
		
		// post() runs the first tick immediately, so the button shows 00:00:00 at once.
		mTimerHandler.post(mTimerTask);
		
		mTraceBridge.getTraceControlor().start();
		// The record is saved immediately, so an unfinished row exists even before the first
		// onPause.
		saveRecordLocal(mTimeRecord);
	}
	
	/** 恢复未完成的执法计时 */
	@SuppressLint("NewApi")
	private void restart(){
		if(mTimerHandler == null){
			mTimerHandler = new Handler();
		}
		
		mBtnTimeKeeper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		createAppearAnimator(mBtnInspect).start();
		createAppearAnimator(mBtnManual).start();
		
		mTimerHandler.post(mTimerTask);
		
		mTraceBridge.getTraceControlor().start();
	}
	
	/** 执法结束 */
	@SuppressLint("NewApi")
	private void finishTimer(){
		mBtnTimeKeeper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		createDisappearAnimator(mBtnInspect).start();
		createDisappearAnimator(mBtnManual).start();
		
		Date finishTime = new Date();
		// The end time and finished flag are set before saving, so this record no longer matches
		// the IS_FINISH "0" lookup.
		mTimeRecord.setEnd(finishTime);
		mTimeRecord.setFinish(true);
		
		saveRecordLocal(mTimeRecord);
		SyncSubmitManager ssm = SyncSubmitManager.getInstance();
		// The same finished record is queued and a submission is triggered right away.
		ssm.appendSubmitItem(mTimeRecord);
		ssm.submitSyncData();
		
		// Clearing the record and removing the tick happen in one main-thread call, so no tick can
		// run with a null record in between.
		mTimeRecord = null;
		mBtnTimeKeeper.setText(R.string.main_begin_inspect);
		mTimerHandler.removeCallbacks(mTimerTask);
		
		mTraceBridge.getTraceControlor().stop();
	}
	
	/**
	 * 创建动画
	 */
	@SuppressLint("NewApi")
	private Animator createAppearAnimator(View v){
		// Property names such as "Alpha" and "ScaleX" resolve to the view's setAlpha and setScaleX
		// setters.
		Animator alphaAnim = ObjectAnimator.ofFloat(v, "Alpha", 0, 1);
		Animator scaleXAnim = ObjectAnimator.ofFloat(v, "ScaleX", 0, 1);
		Animator scaleYAnim = ObjectAnimator.ofFloat(v, "ScaleY", 0, 1);
		AnimatorSet animator = new AnimatorSet();
		animator.setTarget(v);
		animator.setDuration(500);
		animator.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
		// The start listener resets both buttons whichever view v is, so both begin hidden at zero
		// alpha and scale before growing in.
		animator.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationStart(Animator animation) {
				mBtnInspect.setVisibility(View.VISIBLE);
				mBtnInspect.setAlpha(0);
				mBtnInspect.setScaleX(0);
				mBtnInspect.setScaleY(0);
				
				mBtnManual.setVisibility(View.VISIBLE);
				mBtnManual.setAlpha(0);
				mBtnManual.setScaleX(0);
				mBtnManual.setScaleY(0);
			}
		});
		return animator;
	}
	
	@SuppressLint("NewApi")
	private Animator createDisappearAnimator(View v){
		Animator alphaAnim = ObjectAnimator.ofFloat(v, "Alpha", 1, 0);
		Animator scaleXAnim = ObjectAnimator.ofFloat(v, "ScaleX", 1, 0);
		Animator scaleYAnim = ObjectAnimator.ofFloat(v, "ScaleY", 1, 0);
		AnimatorSet animator = new AnimatorSet();
		animator.setTarget(v);
		animator.setDuration(500);
		animator.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
		// The end listener hides both buttons and leaves them at zero alpha and scale, matching
		// the starting values of the appear animation.
		animator.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				mBtnInspect.setVisibility(View.INVISIBLE);
				mBtnInspect.setAlpha(0);
				mBtnInspect.setScaleX(0);
				mBtnInspect.setScaleY(0);
				
				mBtnManual.setVisibility(View.INVISIBLE);
				mBtnManual.setAlpha(0);
				mBtnManual.setScaleX(0);
				mBtnManual.setScaleY(0);
			}
		});
		return animator;
	}

	/** 格式化计时器的计数时间 */
	private String convertTimerCount(long sec){
		// The seconds split into zero-padded fields: 3725 gives h=1, m=2, s=5, shown as
		// "01:02:05". Hours of 100 or more print in full.
		long h = sec / 3600;
		long m = sec % 3600 / 60;
		long s = sec % 3600 % 60;
		String hs = "";
		if(h < 10){
			hs = "0" + h;
		} else {
			hs = "" + h;
		}
		String ms = "";
		if(m < 10){
			ms = "0" + m;
		} else {
			ms = "" + m;
		}
		String ss = "";
		if(s < 10){
			ss = "0" + s;
		} else {
			ss = "" + s;
		}
		return hs + ":" + ms + ":" + ss;
	}

	/** 同步公共字典到本地 */
	private void syncComnCode() {
		new UniversalAsyncTask(this){

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// The four dictionary tables are created first, then synced in one syncTable
					// call. Any exception skips the remaining steps and is only printed.
					DbHelper.getDbUtils().createTableIfNotExist(Zzjgb.class);
					DbHelper.getDbUtils().createTableIfNotExist(ZfryXx.class);
					DbHelper.getDbUtils().createTableIfNotExist(SpecialAction.class);
					DbHelper.getDbUtils().createTableIfNotExist(ActorPool.class);
					DataSyncManager.getInstance().syncTable(Zzjgb.class, ZfryXx.class, SpecialAction.class, ActorPool.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute("");
	}

}
