/*
 * Pages a fixed set of ONU fragments. The titles and fragments lists match by index, and the count
 * comes from fragments, so titles must be at least as long. Both lists are the caller's own
 * objects, held by reference.
 */
package com.ralvivan.function.newonu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class OnuPagerAdapter extends FragmentPagerAdapter {
  private final ArrayList<String> titles;
  private final ArrayList<OnuBaseFragment> fragments;


  public OnuPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<OnuBaseFragment> fragments) {
    super(fm);
    this.titles = titles;
    this.fragments = fragments;
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }
}
