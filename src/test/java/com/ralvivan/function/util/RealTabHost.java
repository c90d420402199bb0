/*
 * Registers empty shadow classes for TabHost and its nested TabSpec in place of Robolectric's own
 * TabHost shadow.
 */
package com.ralvivan.function.util;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own: addTab puts no indicator in the
 * TabWidget and every page stays shown. This shadow (named in robolectric.properties) implements nothing,
 * so TabHost and its TabSpec run Android's code: a tab row, and one page shown at a time.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * TabSpec needs its own empty shadow as well, so that both classes fall through to the
	 * framework code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
