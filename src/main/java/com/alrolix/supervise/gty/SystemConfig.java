/*
 * Holds app-wide settings in a lazily created singleton whose context and logged-in user live in
 * static fields. initWithContext must run before getServiceUrl, getFileRootPath or getSkinIndex,
 * since all three read preferences or resources through that context. The logged-in user is either
 * set directly or loaded from the local database on first request.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.alrolix.supervise.gty.login.LoginUser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.fenrito.android.platform.db.DbHelper;

import java.io.File;

public class SystemConfig {
	private static final String SP_SKIN_INDEX = "skin_index";
	/**
	 * volatile, so the double-checked lock in getInstance never hands out a partly built instance.
	 */
	private static volatile SystemConfig mInstance = null;
	private static LoginUser mLoginedUser = null;
	private static Object initLock = new Object();
	private static Context mContext = null; 
	private boolean isDebug = false;
	
	private SystemConfig(){
		
	}
	
	public static SystemConfig getInstance(){
		if(mInstance == null){
			synchronized(initLock){
				if(mInstance == null){
					mInstance = new SystemConfig();
				}
			}
		}
		return mInstance ;
	}
	

	public void initWithContext(Context context){
		mContext = context ;
	}
	
	public void initLoginedUser(LoginUser loginedUser){
		mLoginedUser = loginedUser ;
	}
	
	public Context getContext(){
		return mContext ;
	}
	
	/**
	 * 通过初始化进行数据缓存
	 * @return
	 */
	public LoginUser getLoginedUser(){
		// Cached after the first non-null load. If the table is missing or empty, or the query
		// throws, null is returned and the lookup repeats on the next call.
		if(mLoginedUser == null){
			try{
				DbUtils dbUtils = DbHelper.getDbUtils();
				if(dbUtils.tableIsExist(LoginUser.class)){
					 Selector selector = Selector.from(LoginUser.class);
					 // true is the descending flag, so findFirst returns the row with the latest
					 // LOGIN_TIME.
					 selector.orderBy("LOGIN_TIME", true);  
					 mLoginedUser = dbUtils.findFirst(selector); 
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return mLoginedUser ;
	}
	
	
	
	/**
	 * 获取服务地址
	 * @return
	 */
	public String getServiceUrl(){
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mContext);
    	// A saved ydzf_service_url preference overrides the built-in default string.
    	String serviceUrl =  sp.getString("ydzf_service_url", mContext.getString(R.string.supervise_service_url));
    	return serviceUrl ;
	}
	
	public String getFileRootPath(){
		StringBuffer buffer = new StringBuffer();
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/";
		String rootpath = mContext.getString(R.string.supervise_file_path);
		buffer.append(sdcardPath)
		      .append(rootpath);
		// Collapses the doubled slash when the resource path starts with "/". For example, "/sd/"
		// + "/app" gives "/sd//app", which becomes "/sd/app"; the next step then appends the
		// trailing "/" to give "/sd/app/".
		String result = buffer.toString().replace("//", "/");
		if(!result.endsWith("/")){
			result += "/" ;
		}
		File file = new File(result);
		// Creates any missing directories on each call before the path is returned.
		if(!file.exists()){
			file.mkdirs();
		}
		return result;
	}
	
	public int getSkinIndex(){
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mContext);
		// Defaults to 0 when no skin index has been saved.
		int skinIndex = sp.getInt(SP_SKIN_INDEX, 0);
		return skinIndex ;
	}
	
	public void setDebug(boolean isDebug){
		this.isDebug = isDebug ;
	}
	
	public boolean isDebug(){
		return isDebug ;
	}
	

}
