/*
 * Supplies the two tab fragments to a view pager, with the benchmark tab first and the results
 * list second.
 */
package com.jalteria.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	
	Context context = null;
	
	public TabsPagerAdapter(Context context, FragmentManager fm) {
			
        super(fm);
        this.context = context;
    }

	@Override
    public Fragment getItem(int index) {
		
        // Indices other than 0 and 1 return null; getCount keeps the pager within those two.
        Fragment tabFragment = null;
        
        switch (index) {
        case 0:
            tabFragment = new BenchmarkTabFragment();
            break;
        case 1:
            tabFragment = new ResultsListFragment();
            break;
        }
        
        return tabFragment;
    }
	
	@Override
	public int getCount() {
		 // get item count - equal to number of tabs
        return 2;
	}
}
