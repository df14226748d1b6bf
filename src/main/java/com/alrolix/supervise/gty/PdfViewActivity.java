/*
 * Shows a PDF file, given as the intent's data URI, with MuPDF, and titles the action bar from an
 * optional extra. onCreate decodes the URI path and opens it through openFile. Only when a
 * MuPDFCore is obtained does createUI build a reader view over it; otherwise a failure dialog is
 * shown. The core field is shared with the reader's page callback and released in onDestroy.
 */
package com.alrolix.supervise.gty;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.artifex.mupdfdemo.Hit;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.fenrito.android.platform.dialog.MessageDialog;

import java.util.Locale;

/**
 * pdf查看界面
 */
public class PdfViewActivity extends BaseActivity {

	/**
	 * Intent extra key for the action bar title; a missing or empty value falls back to PDF预览.
	 */
	public static final String P_OPTION_TITLE = "p_option_title";

	private MuPDFReaderView mDocView;
	private Toast pageNumberToast;
	private MuPDFCore core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra(P_OPTION_TITLE);
		if(TextUtils.isEmpty(title)){
			title = "PDF预览";
		}
		initActionBar(title);
		
		Uri uri = getIntent().getData();
		if (uri != null) {
			// The encoded path is decoded, so escapes such as %20 become the real characters
			// before the path reaches MuPDFCore.
			core = openFile(Uri.decode(uri.getEncodedPath()));
			if (core == null) {
				new MessageDialog(this, "文件打开失败！").show();
			} else {
				createUI(savedInstanceState);
			}
		} else {
			new MessageDialog(this, "文件打开失败！").show();
		}
	}

	public void createUI(Bundle savedInstanceState) {
		mDocView = new MuPDFReaderView(this) {

			@Override
			protected void onMoveToChild(int i) {
				if (core == null)
					return;
				// The page indicator is 1-based: moving to child 0 of a 10-page file shows "1 /
				// 10".
				String pageNumberStr = String.format(Locale.getDefault(),
						"%d / %d", i + 1, core.countPages());
				// One Toast is reused across page changes, so quick paging updates its text
				// instead of stacking new toasts.
				if (pageNumberToast != null) {
					pageNumberToast.setText(pageNumberStr);
				} else {
					pageNumberToast = Toast.makeText(PdfViewActivity.this,
							pageNumberStr, Toast.LENGTH_SHORT);
				}
				pageNumberToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
				pageNumberToast.show();
				super.onMoveToChild(i);
			}

			@Override
			protected void onTapMainDocArea() {
			}

			@Override
			protected void onDocMotion() {
			}

			@Override
			protected void onHit(Hit item) {
			}
		};
		mDocView.setAdapter(new MuPDFPageAdapter(PdfViewActivity.this, core));
		mDocView.setDisplayedViewIndex(0);
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(mDocView);
		layout.setFitsSystemWindows(true);
		setContentView(layout);
	}

	private MuPDFCore openFile(String path) {
		try {
			core = new MuPDFCore(this, path);
			// Clears the static outline data before this document is shown.
			OutlineActivityData.set(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return core;
	}

	@Override
	public void onDestroy() {
		// The native core is released before the activity is destroyed, and the field is nulled so
		// the page callback returns early.
		if (core != null)
			core.onDestroy();
		core = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
