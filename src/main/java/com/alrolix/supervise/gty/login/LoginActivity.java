/*
 * Runs the sign-in screen: a phone number is typed, the login button is enabled only while the
 * trimmed input is non-empty, and the field is prefilled with the last logged-in user's number. A
 * click sends a LOGIN request. When the answer's result is "1", the returned data becomes a
 * LoginUser that is stored in the database and in SystemConfig, and then MainActivity replaces
 * this screen; otherwise a dialog asks for the number again. When the network is up at creation,
 * the common code and handbook tables are rebuilt if the app version changed, then synced in the
 * background.
 */
package com.alrolix.supervise.gty.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alrolix.supervise.gty.BaseActivity;
import com.alrolix.supervise.gty.MainActivity;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.tree.Handbook;
import com.lidroid.xutils.exception.HttpException;
import com.pgyersdk.update.PgyUpdateManager;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.dialog.BaseDialog;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.JsonResponseProcessor;
import com.fenrito.android.platform.util.AppInfoHelper;
import com.fenrito.android.platform.util.NetworkUtils;

import java.util.Date;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText mEditPhoneNum = null;
    Button mBtnLogin = null;
    ImageView mImageBg;
    ImageView mImageLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 注册蒲公英的升级
        PgyUpdateManager.register(this, "supervisePlatform");

        mEditPhoneNum = (EditText) findViewAutoConvert(R.id.phone_num_input);
        mImageBg = (ImageView) findViewAutoConvert(R.id.whole_bg_image);
        mImageLogo = (ImageView) findViewAutoConvert(R.id.logo_image);
        mBtnLogin = (Button) findViewAutoConvert(R.id.login_btn);
        // The activity is the click listener and onClick ignores which view was pressed, so any
        // view given this listener starts a login.
        mBtnLogin.setOnClickListener(this);

        mEditPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed only for this check, so input made of spaces keeps the button disabled;
                // login itself sends the untrimmed text.
                String text = s.toString().trim();
                mBtnLogin.setEnabled(!TextUtils.isEmpty(text));
            }
        });
        // The watcher is added before this prefill, so setText fires afterTextChanged and a
        // prefilled number enables the button at once.
        LoginUser lastLoginUser = SystemConfig.getInstance().getLoginedUser();
        if (lastLoginUser != null) {
            mEditPhoneNum.setText(lastLoginUser.getPhoneNum());
        }
        // When offline, no table refresh is tried from this screen.
        if (NetworkUtils.isNetworkOpened(this)) {// 联网了
            syncComnCode();
        }
    }


    @Override
    public void onClick(View v) {
        login();
    }

    /**
     * 登录验证逻辑
     */
    private void login() {
        // 获取当前输入的手机号
        InvokeParams params = new InvokeParams(ServiceType.LOGIN);
        // The constructor has already added the service name and base parameters; phoneCode is the
        // raw field text.
        params.addQueryStringParameter("phoneCode", mEditPhoneNum.getText().toString());
        HttpTask loginTask = new HttpTask(this, "正在登录...");
        loginTask.executePost(params, true, new JsonResponseProcessor() {
            @Override
            public void onSuccess(JSONObject response) {
                // 1：成功
                if ("1".equals(response.optString("result"))) {
                    JSONObject json = response.optJSONObject("data");
                    LoginUser lu = new LoginUser();
                    lu.setUserId(json.optString("YHID"));
                    lu.setName(json.optString("YHM"));
                    lu.setPhoneNum(json.optString("YHSJH"));
                    // The login time is the device clock at the moment the answer arrives.
                    lu.setLoginTime(new Date());
                    lu.setZzjg(json.optString("ZZJG"));
                    // Storage failures are only printed; animToMainActivity still runs afterwards.
                    try {
                        DbHelper.getDbUtils().saveOrUpdate(lu);
                        // Once this is set, InvokeParams adds this user's phone number as
                        // phone_num to each later request built from a ServiceType.
                        SystemConfig.getInstance().initLoginedUser(lu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    animToMainActivity();
                } else {
                    loginError();
                }
            }

            @Override
            public void onFailure(HttpException error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * 手机号码不在白名单中
     */
    private void loginError() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage("手机号不在白名单中，请确认手机号是否正确");
        dialog.show();
        dialog.setPositiveButton("重新输入", new BaseDialog.OnDialogButtonClickListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                // Only puts focus back on the field so the number can be corrected; the typed text
                // is kept.
                mEditPhoneNum.requestFocus();
            }
        });
    }

    /**
     * 跳转到主页面
     */
    public void animToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back in MainActivity does not return
        // to login.
        finish();
    }

    /**
     * 同步码表
     */
    private void syncComnCode() {
        new UniversalAsyncTask(this) {

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // A missing stored value counts as version 1. On a first run with version code
                    // 1 nothing is dropped, while with version code 3 the check sees 1 != 3 and
                    // drops both tables.
                    final int lastVersion = sharedPreferences.getInt("VERSION_CODE", 1);
                    final int currentVersion = AppInfoHelper.getVersionCode(getApplicationContext());
                    if (lastVersion != currentVersion) {
                        // 版本有更新,清除公共代码表及手册表的数据
                        if (DbHelper.getDbUtils().tableIsExist(CommonCode.class))
                            DbHelper.getDbUtils().dropTable(CommonCode.class);
                        if (DbHelper.getDbUtils().tableIsExist(Handbook.class))
                            DbHelper.getDbUtils().dropTable(Handbook.class);
                        // Stored only after the drops, so the tables are cleared once per version
                        // change; commit writes before returning.
                        sharedPreferences.edit().putInt("VERSION_CODE", currentVersion).commit();
                    }
                    // 公共代码表
                    DbHelper.getDbUtils().createTableIfNotExist(CommonCode.class);
                    // 手册表
                    DbHelper.getDbUtils().createTableIfNotExist(Handbook.class);
                    // Both tables go into one SYNC_TABLES request; errors anywhere above are only
                    // printed.
                    DataSyncManager.getInstance().syncTable(CommonCode.class, Handbook.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute("");
    }

}
