/*
 * Shows one inspection record: onCreate reads the XH extra and queryDetail posts it to
 * GET_XCJC_DETAIL. The answer either fills the detail views or opens the same error dialog, which
 * also appears on a network failure, a result other than "1" or a missing data object.
 * Problem-type and handling-method codes are turned into names from the local CommonCode table.
 */
package com.alrolix.supervise.gty;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.JsonResponseProcessor;

import org.json.JSONObject;

/**
 * 检查记录详情：按序号(XH)从服务器取一条巡查记录并显示
 */
public class DetailActivity extends BaseActivity {
	/** 记录序号 */
	private static final String P_REQUIRE_XH = "XH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initActionBar("检查详情");
		queryDetail(getIntent().getStringExtra(P_REQUIRE_XH));
	}

	private void queryDetail(String xh) {
		InvokeParams params = new InvokeParams(ServiceType.GET_XCJC_DETAIL);
		params.addQueryStringParameter("xh", xh);
		HttpTask task = new HttpTask(this, "正在努力加载...");
		task.executePost(params, true, new JsonResponseProcessor() {

			@Override
			public void onSuccess(JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				if ("1".equals(response.optString("result")) && data != null) {
					renderRecord(data);
				} else {
					showFailure();
				}
			}

			@Override
			public void onFailure(HttpException e) {
				showFailure();
			}
		});
	}

	/** 显示记录，字段名同SuperviseRecord的序列化名 */
	private void renderRecord(JSONObject data) {
		setText(R.id.detail_wrymc, data.optString("WRYMC"));
		setText(R.id.detail_wrydz, data.optString("WRYDZ"));
		setText(R.id.detail_wrybh, data.optString("WRYBH"));
		// Only the text "0" shows 正常; any other value, including a missing field that optString
		// turns into "", shows 异常.
		setText(R.id.detail_sffxwt, "0".equals(data.optString("SFFXWT")) ? "正常" : "异常");
		setText(R.id.detail_wtlx, codeName(data.optString("WTLX")));
		setText(R.id.detail_clfs, codeName(data.optString("CLFS")));
		setText(R.id.detail_xcqk, data.optString("XCQK"));
		setText(R.id.detail_zfry, data.optString("ZFRY"));
		setText(R.id.detail_kssj, data.optString("KSSJ"));
		setText(R.id.detail_jssj, data.optString("JSSJ"));
	}

	private void setText(int id, String text) {
		((TextView) findViewAutoConvert(id)).setText(text);
	}

	/** 代码转为公共字典中的名称，查不到时显示代码本身 */
	private String codeName(String code) {
		// An empty code gives an empty label without a database query.
		if (TextUtils.isEmpty(code)) {
			return "";
		}
		try {
			// The first CommonCode whose DMZBH equals the code supplies the name; a query error is
			// printed and falls through to the code itself.
			CommonCode cc = DbHelper.getDbUtils().findFirst(Selector.from(CommonCode.class).where("DMZBH", "=", code));
			if (cc != null && !TextUtils.isEmpty(cc.getContent())) {
				return cc.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: code "A1" with no matching row, or with a row whose content is empty, is shown
		// as "A1".
		return code;
	}

	private void showFailure() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage("服务开小差了");
		dialog.show();
	}
}
