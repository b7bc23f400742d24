/*
 * Builds the tab bar from the pager adapter, one tab per page with the adapter's titles. Choosing
 * a tab moves the ViewPager to the same index; no page-change listener is set, so swiping the
 * pager does not change the selected tab.
 */
package com.jalnotor.pay4india;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Prepaid recharges: the Mobile, Dth and Datacard fragments as tabs, one tab per page in page
 * order, the same way All shows the bills.
 */
public class AllRecharge extends ActionBarActivity implements ActionBar.TabListener {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all);

		final ActionBar actionBar = getSupportActionBar();
		// NAVIGATION_MODE_TABS is deprecated, hence the suppression on onCreate; tabs only show in
		// this mode.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(false);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Tabs are added in page order, so a tab's position equals its page index, which
		// onTabSelected relies on.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Adding the first tab selects it, so this also runs once during onCreate and shows page
		// 0.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The case order must match getPageTitle.
			switch (position) {
			case 1:
				return new Dth();
			case 2:
				return new Datacard();
			// Any index other than 1 and 2 falls back to Mobile, as getPageTitle falls back to
			// MOBILE.
			default:
				return new Mobile();
			}
		}

		@Override
		public int getCount() {
			// Must agree with the cases in getItem and getPageTitle; raising it without a new case
			// would repeat the Mobile page.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 1:
				return "DTH";
			case 2:
				return "DATACARD";
			default:
				return "MOBILE";
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Back reopens MainActivity by action name, since MainActivity finished itself when it
		// opened this screen.
		startActivity(new Intent(PackageConstants.packagename+".MainActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}
}
