/*
 * Empty abstract base for fragments that need RxLifecycle binding from RxFragment.
 */
package com.ralvivan.function.base;

import com.trello.rxlifecycle3.components.support.RxFragment;

public abstract class BaseRxFragment extends RxFragment {
}
