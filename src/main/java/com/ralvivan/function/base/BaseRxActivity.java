package com.ralvivan.function.base;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Base of the screens that bind RxJava streams to their life cycle.
 */
public abstract class BaseRxActivity extends RxAppCompatActivity {
}
