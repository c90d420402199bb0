package com.ralvivan.function.testFrame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class SenterApplicationTest {
	@Test
	public void startsFromTheManifest() {
		Object app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SenterApplication);
		assertSame(app, SenterApplication.getAppContext());
		assertNotNull(SenterApplication.utils);
		assertNotNull(RxJavaPlugins.getErrorHandler());
		assertTrue(SenterApplication.getResString(com.ralvivan.watermelon.R.string.app_name).length() > 0);
	}
}
