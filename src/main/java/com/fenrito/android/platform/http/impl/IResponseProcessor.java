package com.fenrito.android.platform.http.impl;

/**
 * web服务访问结果处理器标识接口
 */
public interface IResponseProcessor {
}
