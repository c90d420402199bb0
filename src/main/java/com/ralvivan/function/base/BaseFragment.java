/*
 * Empty abstract base for the app's AndroidX fragments; adds no behaviour.
 */
package com.ralvivan.function.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
