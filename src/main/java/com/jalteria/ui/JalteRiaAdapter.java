package com.jalteria.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Two pages: position 0 is BenchmarkFragment and position 1 is ResultsListFragment. getCount must stay
 * in step with the cases in getItem.
 */
public class JalteRiaAdapter extends FragmentStatePagerAdapter {
  Context context = null;
  
  public JalteRiaAdapter(Context ctxt, FragmentManager mgr) {
    super(mgr);
    context  =ctxt;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;
    
    // Each call builds a new fragment, because the state adapter may destroy pages and ask for
    // them again. Positions outside 0 and 1 yield null.
    switch (position) {
      case 0:
        fragment = new BenchmarkFragment();
        break;

      case 1:
        ResultsListFragment frag1 = new ResultsListFragment();
        fragment = frag1;
        break;
    }
    
    return fragment;
  }

  @Override
  public int getCount() {
    return 2;
  }
  
}
