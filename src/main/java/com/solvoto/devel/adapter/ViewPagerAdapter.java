/*
 * Supplies a pager with fragments held in a list indexed by page. The constructors or addFragment
 * fill the list, and getItem and getCount read it. instantiateItem writes back the fragment the
 * base class actually attached at each position, so later getItem calls return that instance.
 * finishUpdate logs exceptions instead of passing them on.
 */
package com.solvoto.devel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    public static String LOG_TAG = ViewPagerAdapter.class.getSimpleName();

    private ArrayList<Fragment> fragmentsList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public ViewPagerAdapter(FragmentManager fm, Fragment fragment1, Fragment fragment2) {
        super(fm);
        fragmentsList.add(fragment1);
        fragmentsList.add(fragment2);
    }

    public ViewPagerAdapter(FragmentManager fm, Fragment fragment1, Fragment fragment2, Fragment fragment3) {
        super(fm);
        fragmentsList.add(fragment1);
        fragmentsList.add(fragment2);
        fragmentsList.add(fragment3);
    }

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        for (Fragment fragment : fragments) {
            fragmentsList.add(fragment);
        }
    }

    /**
     * Appends the fragment as the last page. The pager only picks up the new count after
     * notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment) {
        fragmentsList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
        // Any exception from completing the pending fragment transaction is caught, and only its
        // message is logged at debug level, so paging carries on.
        try {
            super.finishUpdate(viewGroup);
        }catch(Exception exception){
            LogUtils.d(LOG_TAG, exception.getMessage());
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment restored from saved state rather than the list
        // entry. Replacing the entry at position keeps getItem pointing at the live instance.
        // position must already exist in the list, or remove throws.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        fragmentsList.remove(position);
        fragmentsList.add(position, createdFragment);
        return createdFragment;
    }
}
