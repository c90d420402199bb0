package com.ralvivan.function.newonu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public final class OnuPagerAdapter extends androidx.fragment.app.k {
  private final ArrayList<String> titles;
  private final ArrayList<OnuBaseFragment> fragments;


  public OnuPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<OnuBaseFragment> fragments) {
    super(fm);
    this.titles = titles;
    this.fragments = fragments;
  }

  @Override
  public int a() {
    return fragments.size();
  }

  @Override
  public CharSequence a(int position) {
    return titles.get(position);
  }

  @Override
  public Fragment c(int position) {
    return fragments.get(position);
  }
}
