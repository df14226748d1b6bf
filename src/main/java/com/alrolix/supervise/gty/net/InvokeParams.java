/*
 * Builds the query-string parameters for a service call. The ServiceType constructor adds the
 * service name, then fixed identification fields from string resources and the device, plus the
 * logged-in user's phone number when there is one. The target address is the SystemConfig service
 * URL unless setServiceUrl gave a non-empty one.
 */
package com.alrolix.supervise.gty.net;

import android.content.Context;
import android.text.TextUtils;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.fenrito.android.platform.http.AbsInvokeParams;
import com.fenrito.android.platform.util.AppInfoHelper;
import com.fenrito.android.platform.util.MobileInfo;

public class InvokeParams extends AbsInvokeParams {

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

    /**
     * 手机号
     */
    public static String KEY_PHONE_NUM = "phone_num";

    private String mServiceUrl;// 默认为系统参数里的服务地址，设置后以此为准

    /**
     * Adds nothing, not even the service name or base fields; the caller supplies every parameter.
     */
    public InvokeParams() {
    }

    public InvokeParams(ServiceType serviceType) {
        addQueryStringParameter(KEY_SERVICE, serviceType.name());
        addBaseParams();
    }

    private void addBaseParams() {
        SystemConfig sc = SystemConfig.getInstance();
        Context context = sc.getContext();
        this.addQueryStringParameter(KEY_USER_ID, context.getString(R.string.service_user_id));
        this.addQueryStringParameter(KEY_PASSWORD, context.getString(R.string.service_password));
        this.addQueryStringParameter(KEY_IMEI, MobileInfo.getImeiCode(context));
        // The integer version code is sent as its decimal string.
        this.addQueryStringParameter(KEY_VERSION, "" + AppInfoHelper.getVersionCode(context));
        this.addQueryStringParameter(KEY_CLIENT_TYPE, "Android");
        // Before anyone has logged in, as on the first LOGIN request, no phone_num is sent.
        if (sc.getLoginedUser() != null) {
            addQueryStringParameter(KEY_PHONE_NUM, sc.getLoginedUser().getPhoneNum());
        }
    }

    @Override
    public String getServiceUrl() {
        // Both null and "" fall back to the default, so setServiceUrl("") restores the
        // SystemConfig address.
        return TextUtils.isEmpty(mServiceUrl) ? SystemConfig.getInstance().getServiceUrl() : mServiceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.mServiceUrl = serviceUrl;
    }

}
