/*
 * Checks startup under Robolectric: the application is the static singleton, it holds a Register,
 * and ImageLoader is initialized. The launcher's WebView loads the sign-in page with the activity
 * bound as its JavaScript interface.
 */
package com.belnelio.k51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belnelio.k51.ui.login.GetTokenActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application starts and the launcher shows the sign-in page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsSignInPage() {
		BelneLioApplication app = (BelneLioApplication) RuntimeEnvironment.getApplication();
		assertSame(app, BelneLioApplication.getApplication());
		assertNotNull(app.getRegister());
		assertEquals(true, ImageLoader.getInstance().isInited());

		// setup() runs create, start and resume, so the page load has already happened when the
		// shadow is read.
		GetTokenActivity activity = Robolectric.buildActivity(GetTokenActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.login_btn);
		assertEquals("http://video.videohost.example/android", shadowOf(web).getLastLoadedUrl());
		assertSame(activity, shadowOf(web).getJavascriptInterface(GetTokenActivity.OBJ_NAME));
	}
}
