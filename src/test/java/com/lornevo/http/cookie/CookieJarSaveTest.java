package com.lornevo.http.cookie;

import static org.junit.Assert.assertEquals;

import com.lornevo.http.NetClient;
import com.lornevo.http.login.LoginRequestBody;
import com.lornevo.http.login.LoginService;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NetClient's cookie jar (CookieJarSave over the PersistentCookieJar stand-in) against a login
 * server on 127.0.0.1 that sets a lasting and a session cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class CookieJarSaveTest {

    private HttpServer server;
    private final List<String> cookiesSeen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            cookiesSeen.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            ex.getResponseHeaders().add("Set-Cookie", "aclsid=s9; Path=/; Max-Age=3600");
            ex.getResponseHeaders().add("Set-Cookie", "tmp=t1; Path=/");
            byte[] body = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Runtime rt = Runtime.getInstance();
        rt.setContext(RuntimeEnvironment.getApplication());
        // what a logged-in runtime holds; NetClient sends each as a header
        rt.setSid("sid-1");
        rt.setUserId("u1");
        rt.setAcldomain("example");
        rt.setDeviceToken("token");
        rt.setTerminal("android");
        rt.setCurLanguage("en");
        SharePreferenceStorage.getConfigSharedPreferences().edit()
                .putString("host_sso", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        restartNetClient();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        restartNetClient();
    }

    private static void restartNetClient() throws Exception {
        Field f = NetClient.class.getDeclaredField("mNetClient");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void login() {
        NetClient.create(LoginService.class).login(new LoginRequestBody()).blockingFirst();
    }

    @Test
    public void cookiesTheServerSetAreSentBackAndLastingOnesOutliveARestart() throws Exception {
        login();
        login();
        restartNetClient();
        login();

        assertEquals("null", cookiesSeen.get(0));
        assertEquals("aclsid=s9; tmp=t1", cookiesSeen.get(1));
        assertEquals("aclsid=s9", cookiesSeen.get(2));
        assertEquals("aclsid=s9; tmp=t1", SharePreferenceStorage.getSharedPreferences()
                .getString(SharePreferenceStorage.KEY_COOKIESTR, null));
    }
}
