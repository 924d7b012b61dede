package com.oblerex.conference7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.util.LoginEncryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private static final String LOGIN_OK = "<Result><RetCode>1</RetCode><Records><Record>"
			+ "<IsAcuConference>1</IsAcuConference><UserID>42</UserID>"
			+ "<LMS><GetKeyURL>http://127.0.0.1/key</GetKeyURL></LMS></Record></Records></Result>";

	/** The server checks the account: company "acme", user "ann", password "secret". */
	private static String answer(java.util.Map<String, String> p) {
		if ("get_protocol_type".equals(p.get("functionid")))
			return "<Result><RetCode>0</RetCode></Result>";
		boolean ok = "login".equals(p.get("functionid")) && "acme".equals(p.get("groupid"))
				&& "ann".equals(p.get("username"))
				&& LoginEncryption.LoginEncrypt("secret").equals(p.get("password"));
		return ok ? LOGIN_OK : "<Result><RetCode>0</RetCode><LoginErrorCode>3</LoginErrorCode></Result>";
	}

	private static void saveSettings(String server, String password) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("conference7", Context.MODE_PRIVATE).edit()
				.putString("server", server).putInt("type", 0).putString("company", "acme")
				.putString("user", "ann").putString("password", LoginEncryption.LoginEncrypt(password))
				.commit();
	}

	private static Intent welcome() throws InterruptedException {
		ShadowActivity activity = shadowOf(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		Intent[] next = new Intent[1];
		ConfServer.waitFor(() -> (next[0] = activity.getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void savedSettingsLogInAndOpenTheRoomList() throws Exception {
		try (ConfServer server = new ConfServer(WelcomeActivityTest::answer)) {
			saveSettings(server.host(), "secret");
			Intent next = welcome();
			assertEquals(LoginTabsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("TabList", next.getStringExtra("tab"));
			GrobalParams params = GrobalParams.GetInstance();
			assertTrue(params.bLogined);
			assertEquals("42", params.UserID);
			assertEquals("secret", params.Password);
			assertEquals("http://127.0.0.1/key", params.GetKeyURL);
		}
	}

	@Test
	public void refusedLoginOpensTheLoginScreenWithTheError() throws Exception {
		try (ConfServer server = new ConfServer(WelcomeActivityTest::answer)) {
			saveSettings(server.host(), "wrong");
			Intent next = welcome();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("login", next.getStringExtra("tab"));
			assertEquals("Login failed: wrong password.", next.getStringExtra("error"));
		}
	}

	@Test
	public void emptyServerOpensTheLoginScreen() throws Exception {
		saveSettings("", "secret");
		Intent next = welcome();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("login", next.getStringExtra("tab"));
		assertEquals("", next.getStringExtra("error"));
	}
}
