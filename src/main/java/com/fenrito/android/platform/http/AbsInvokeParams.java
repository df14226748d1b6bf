package com.fenrito.android.platform.http;

import com.lidroid.xutils.http.RequestParams;

/**
 * web service 基础类 RequestParams
 */
 public abstract class AbsInvokeParams extends RequestParams{
	
	/**
	 * 获取调用服务路径地址
	 * @return 服务路径
	 */
	public abstract String getServiceUrl();
}
