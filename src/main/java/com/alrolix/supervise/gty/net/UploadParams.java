/*
 * Builds body parameters for a service call, carrying the service name and the same identification
 * fields as InvokeParams but no phone number; it always targets the SystemConfig service URL.
 */
package com.alrolix.supervise.gty.net;

import android.content.Context;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.fenrito.android.platform.http.AbsInvokeParams;
import com.fenrito.android.platform.util.AppInfoHelper;
import com.fenrito.android.platform.util.MobileInfo;

public class UploadParams extends AbsInvokeParams {

    /**
     * 服务名参数
     */
    public static String KEY_SERVICE = "service";

    /**
     * 用户名参数
     */
    public static String KEY_USER_ID = "userid";

    /**
     * 密码参数
     */
    public static String KEY_PASSWORD = "password";

    /**
     * IMEI参数
     */
    public static String KEY_IMEI = "imei";

    /**
     * 版本号参数
     */
    public static String KEY_VERSION = "version";

    /**
     * 客户端类型参数
     */
    public static String KEY_CLIENT_TYPE = "clientType";

    public UploadParams(ServiceType serviceType) {
        // Unlike InvokeParams, every field goes into the request body, not the query string; the
        // service name is added before the base fields.
        addBodyParameter(KEY_SERVICE, serviceType.name());
        addBaseParams();
    }

    private void addBaseParams() {
        Context context = SystemConfig.getInstance().getContext();
        this.addBodyParameter(KEY_USER_ID, context.getString(R.string.service_user_id));
        this.addBodyParameter(KEY_PASSWORD, context.getString(R.string.service_password));
        this.addBodyParameter(KEY_IMEI, MobileInfo.getImeiCode(context));
        this.addBodyParameter(KEY_VERSION, "" + AppInfoHelper.getVersionCode(context));
        this.addBodyParameter(KEY_CLIENT_TYPE, "Android");
    }

    @Override
    public String getServiceUrl() {
        // There is no per-instance override; the address is read from SystemConfig on each call.
        return SystemConfig.getInstance().getServiceUrl();
    }

}
