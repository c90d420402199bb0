package com.ralvivan.function.base;

import com.trello.rxlifecycle2.components.support.c_2;

/**
 * Adds no members; all behavior comes from the superclass.
 */
public abstract class BaseRxFragment extends c_2 {
}
