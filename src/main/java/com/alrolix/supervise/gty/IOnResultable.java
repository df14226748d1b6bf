package com.alrolix.supervise.gty;

import android.content.Intent;

/**
 * 接收宿主Activity转交的onActivityResult结果
 */
public interface IOnResultable {
	/**
	 * @return true表示已处理
	 */
	boolean handleResult(int requestCode, int resultCode, Intent data);
}
