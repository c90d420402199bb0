package com.ralvivan.function.util.fragment;

import androidx.fragment.app.Fragment;

/**
 * Function: Fragment基类
 */
public abstract class BaseFragment extends Fragment {
}
