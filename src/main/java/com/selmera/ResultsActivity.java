/*
 * Shows the standings as a two-page ViewPager, with drivers on page 0 and teams on page 1. The
 * inner adapter creates ResultsDriverFragment or ResultsTeamFragment for a page index and takes
 * matching titles from string resources.
 */
package com.selmera;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ResultsActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_tab_view);
		setTitle(getString(R.string.standings));

		ViewPager resultPager = (ViewPager) findViewById(R.id.results_pager);
		resultPager.setAdapter(new ResultsTabsPagerAdapter
				(getSupportFragmentManager()));
	}

	
	public class ResultsTabsPagerAdapter extends FragmentPagerAdapter {

		public ResultsTabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// getCount returns 2, so the pager asks only for indexes 0 and 1 and the null fallback
			// is not reached.
			switch (index) {
			case 0:
				return new ResultsDriverFragment();
			case 1:
				return new ResultsTeamFragment();
			}

			return null;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
		  switch (position) {
		    case 0: return getResources().getString(R.string.drivers);		    
		    case 1: return getResources().getString(R.string.teams);
		  } 		  
		  return "";
		}

		@Override
		public int getCount() {
			// Must stay in step with the cases in getItem and getPageTitle.
			return 2;
		}
	}
}
