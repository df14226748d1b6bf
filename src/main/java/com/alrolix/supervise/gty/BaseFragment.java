/*
 * Base for the fragments shown by FragmentHostActivity, giving access to the host activity, view
 * lookup through ViewUtils, and a back-key hook the host asks first.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.fenrito.android.platform.util.ViewUtils;

/**
 * 由FragmentHostActivity承载的界面基类
 */
public class BaseFragment extends Fragment {

	/**
	 * 获取承载本界面的Activity
	 */
	public Activity getFragmentHost() {
		return getActivity();
	}

	/**
	 * 返回键处理
	 * @return true表示已处理，false交由宿主处理
	 */
	public boolean onBackPress() {
		return false;
	}

	public View findViewAutoConvert(View root, int id) {
		return ViewUtils.findViewAutoConvert(root, id);
	}
}
