/*
 * Single-fragment host: the Intent's action selects one of the listed fragment classes by its
 * @FragmentAction, and that class is created by reflection with the Intent extras as arguments.
 * Back presses go to the current BaseFragment first, then the back stack, then finish, and the
 * ActionBar home arrow takes the same path. One registered IOnResultable receives each activity
 * result before the default dispatch.
 */
package com.alrolix.supervise.gty;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Fragment宿主界面：按Intent的Action显示@FragmentAction与之相同的Fragment
 */
public class FragmentHostActivity extends BaseActivity implements IOnResultHolder {

	/**
	 * 可承载的Fragment
	 */
	private static final Class<?>[] FRAGMENTS = { LawManualFragment.class, LawManualListFragment.class,
			ImageBrowserFragment.class, ImageShowFragment.class };

	/**
	 * Only the last registered receiver is kept; a new registration replaces the previous one.
	 */
	private IOnResultable mResultable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		initActionBar("");
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			Fragment fragment = createFragment(getIntent().getAction());
			fragment.setArguments(getIntent().getExtras());
			fragment.setHasOptionsMenu(true);
			getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	/**
	 * 根据Action创建Fragment
	 */
	private Fragment createFragment(String action) {
		for (Class<?> clazz : FRAGMENTS) {
			FragmentAction fa = clazz.getAnnotation(FragmentAction.class);
			if (fa != null && fa.action().equals(action)) {
				try {
					// Needs a no-argument constructor; if construction throws, the error is
					// printed and the search goes on to later classes, ending in null if none
					// matches.
					return (Fragment) clazz.getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	public void registerResultable(IOnResultable r) {
		mResultable = r;
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		Fragment current = fm.findFragmentById(R.id.fragment_container);
		if (current instanceof BaseFragment && ((BaseFragment) current).onBackPress()) {
			return;
		}
		// Example: with one entry on the back stack, the first press pops it and the second
		// finishes the activity.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow behaves like the back key; other items go on to the fragment.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mResultable != null) {
			mResultable.handleResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
