/*
 * Calls GetTokenActivity.loginRespone directly, as the sign-in page's callback would, and follows
 * the result into HallActivity; it also covers the refusal, bad-sign and logout paths. A good call
 * passes the md5 of uid, time and GetTokenActivity.PSTR concatenated in that order. The StubServer
 * is started once for the whole class.
 */
package com.belnelio.k51.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.pull.PullToRefreshListView;
import com.belnelio.k51.testing.Server;
import com.belnelio.k51.testing.Wait;
import com.belnelio.k51.ui.hall.HallActivity;
import com.belnelio.k51.ui.login.GetTokenActivity;
import com.belnelio.k51.util.UserLoginHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Sign-in with the start's path (the sign-in page's callback binds the user, the hall lists the hosts), and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInToHallTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void goodSignBindsAndOpensHallWithHosts() throws Exception {
		// A correct sign starts HallActivity, saves the user in UserLoginHelper and puts the same
		// token on the application's Register.
		final GetTokenActivity login = Robolectric.buildActivity(GetTokenActivity.class).setup().get();
		String time = "1700000000";
		login.loginRespone("30001", time, GetTokenActivity.md5("30001" + time + GetTokenActivity.PSTR),
				"小明", "/faces/30001.jpg", "先生");
		Intent next = Wait.until(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(HallActivity.class.getName(), next.getComponent().getClassName());
		Register saved = UserLoginHelper.getInstance(login).getUserinfo();
		assertEquals(30001, saved.getUid());
		assertEquals("小明", saved.getNickname());
		assertEquals(saved.getToken(), BelneLioApplication.getApplication().getRegister().getToken());
		assertTrue(UserLoginHelper.getInstance(login).isLogin());

		HallActivity hall = Robolectric.buildActivity(HallActivity.class, next).setup().get();
		final ListView list = ((PullToRefreshListView) hall.findViewById(R.id.pull_refresh_listview))
				.getRefreshableView();
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// four hosts, two per row, and the footer with the count
		assertEquals(3, list.getAdapter().getCount());
		// The footer text joins friend_tips1, the host count 4 and friend_tips2.
		assertEquals(hall.getString(R.string.friend_tips1) + 4 + hall.getString(R.string.friend_tips2),
				((TextView) hall.findViewById(R.id.peoplenum)).getText().toString());
	}

	@Test
	public void serverRefusalToastsItsMsg() throws Exception {
		final GetTokenActivity login = Robolectric.buildActivity(GetTokenActivity.class).setup().get();
		// The guest uid carries a correctly computed sign but is still refused; the server's
		// message is toasted and no activity starts.
		login.loginRespone("guest", "5", GetTokenActivity.md5("guest5" + GetTokenActivity.PSTR), "访客", "", "");
		Wait.until(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logoutClearsUserAndLoadsLogoutPage() throws Exception {
		// Logout starts the login page with isLoginout true, finishes the hall and clears the user
		// so that uid reads 0; the login page then loads the logout address in its WebView.
		Server.signIn("30004", "小刚");
		HallActivity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		hall.findViewById(R.id.showmenu).performClick();
		hall.findViewById(R.id.exitlogin).performClick();

		Intent next = shadowOf(hall).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isLoginout", false));
		assertTrue(hall.isFinishing());
		assertFalse(UserLoginHelper.getInstance(hall).isLogin());
		assertEquals(0, UserLoginHelper.getInstance(hall).getUserinfo().getUid());
		GetTokenActivity login = Robolectric.buildActivity(GetTokenActivity.class, next).setup().get();
		WebView web = (WebView) login.findViewById(R.id.login_btn);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://passport.videohost.example/logout"));
	}

	@Test
	public void wrongSignStaysWithToast() throws Exception {
		final GetTokenActivity login = Robolectric.buildActivity(GetTokenActivity.class).setup().get();
		// A sign that is not the md5 keeps the login page open with the failure toast.
		login.loginRespone("30002", "1", "bad", "小红", "", "女士");
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
