/*
 * Supplies a ViewPager with fragments from a list the caller owns, through
 * FragmentStatePagerAdapter, which may destroy and later rebuild page state. Page titles come from
 * an optional parallel list; when it is absent, the superclass title is used.
 */
package com.fenrora.yiduiyuan.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class YDY_FragPagerAdapter extends FragmentStatePagerAdapter {

  private List<Fragment> mList;
  private ArrayList<String> mTitles;

  public YDY_FragPagerAdapter(FragmentManager fm, List<Fragment> mList) {
    super(fm);
    this.mList = mList;
  }

  public YDY_FragPagerAdapter(FragmentManager fm, List<Fragment> mList, ArrayList<String> mTitles) {
    super(fm);
    this.mList = mList;
    this.mTitles = mTitles;
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    // Titles are indexed like the fragments, so the title list needs at least as many entries as
    // there are pages.
    return mTitles == null ? super.getPageTitle(position) : mTitles.get(position);
  }

  @Override
  public Fragment getItem(int position) {
    // Returns null only when the list is null, and getCount reports zero pages in that case.
    return mList == null ? null : mList.get(position);
  }

  @Override
  public int getCount() {
    return mList == null ? 0 : mList.size();
  }
}
