/*
 * Supplies the tutorial pager with three pages by building a new TutorialFragment for each index
 * and passing the index as its "current_page" argument.
 */
package com.SolleTo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TutorialFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Matches the three pages, 0 to 2, that TutorialFragment handles.
	 */
	final int PAGE_COUNT = 3; 
	
    public TutorialFragmentAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int index) {
    	TutorialFragment fragment = new TutorialFragment();
    	Bundle data = new Bundle();
        data.putInt("current_page", index);
        fragment.setArguments(data);
        return fragment;		        
    }

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
