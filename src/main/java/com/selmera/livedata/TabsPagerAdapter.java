/*
 * Supplies the pager's three live pages: index 0 is live data, 1 is driver standings and 2 is team
 * standings. Each page gets the calendar id stored here when it is created. setCalendarId must
 * therefore be called before the pager first asks for items.
 */
package com.selmera.livedata;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	protected int calendarId;
	
	public int getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}
	
	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment ret = null;
		switch (index) {
		case 0:
			LiveData firstFragment = new LiveData();
			firstFragment.setCalendarId(getCalendarId());
			ret = firstFragment;
			break;
		case 1:
			LiveStandingsDriver secondFragment = new LiveStandingsDriver();
			secondFragment.setCalendarId(getCalendarId());
			ret = secondFragment;
			break;
		case 2:
			LiveStandingsTeam thirdFragment = new LiveStandingsTeam();
			thirdFragment.setCalendarId(getCalendarId());
			ret = thirdFragment;
			break;
		}
		// An index outside 0 to 2 yields null; getCount keeps the pager within that range.
		return ret;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
