package com.lornevo.http;

import static org.junit.Assert.assertEquals;

import com.lornevo.http.country.CountryService;
import com.lornevo.http.login.LoginRequestBody;
import com.lornevo.http.login.LoginService;
import com.lornevo.http.upload.UploadService;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The url_name header of each service sends it to the host that the app's runtime or settings
 * name; every host here is a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetClientRoutingTest {

    /** One local server; it remembers "METHOD path?query aclsid=..." of each request. */
    static class Host {
        final HttpServer server;
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        Host() throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " aclsid=" + ex.getRequestHeaders().getFirst("aclsid"));
                byte[] body = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/json");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }
    }

    private final List<Host> hosts = new ArrayList<>();

    private Host host() throws Exception {
        Host h = new Host();
        hosts.add(h);
        return h;
    }

    @Before
    public void setUp() throws Exception {
        Runtime rt = Runtime.getInstance();
        rt.setContext(RuntimeEnvironment.getApplication());
        rt.setSid("sid-1");
        rt.setUserId("u1");
        rt.setAcldomain("example");
        rt.setDeviceToken("token");
        rt.setTerminal("android");
        rt.setCurLanguage("en");
        Field f = NetClient.class.getDeclaredField("mNetClient");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        for (Host h : hosts) {
            h.server.stop(0);
        }
        // the next test class makes its own client for its own servers
        Field f = NetClient.class.getDeclaredField("mNetClient");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void eachServiceGoesToTheHostItsHeaderNames() throws Exception {
        Host chat = host(), upload = host(), portal = host(), sso = host();
        Runtime.getInstance().setLornevoServer(chat.url());
        Runtime.getInstance().setResServer(upload.url());
        SharePreferenceStorage.getConfigSharedPreferences().edit()
                .putString("host_ac_web", portal.url()).putString("host_sso", sso.url()).commit();

        NetClient.create(LoginService.class).logout(true).blockingFirst();
        NetClient.create(CountryService.class).getCountry().blockingFirst();
        NetClient.create(UploadService.class).uploadFile("https://upload.invalid/rest/upload",
                RequestBody.create(MediaType.parse("text/plain"), "x")).blockingFirst();
        NetClient.create(LoginService.class).login(new LoginRequestBody()).blockingFirst();

        // plain-http targets do not get the session id
        assertEquals(Collections.singletonList("DELETE /rest/apis/user/logout?p=true aclsid=null"), chat.seen);
        assertEquals(Collections.singletonList("POST /rest/upload aclsid=null"), upload.seen);
        assertEquals(Collections.singletonList("GET /rest/acweb/geo/in/cn aclsid=null"), portal.seen);
        // no url_name: the base URL from the settings, headers kept
        assertEquals(Collections.singletonList("POST /rest/oauth/login/chat aclsid=sid-1"), sso.seen);
    }

    @Test
    public void loginTypeRoutesRequestsWithoutUrlName() throws Exception {
        Host sso = host(), signin = host();
        SharePreferenceStorage.getConfigSharedPreferences().edit()
                .putString("host_sso", sso.url()).putString("host_login_type_1", signin.url())
                .putInt("login_type", 1).commit();

        NetClient.create(LoginService.class).login(new LoginRequestBody()).blockingFirst();

        assertEquals(Collections.singletonList("POST /rest/oauth/login/chat aclsid=sid-1"), signin.seen);
        assertEquals(0, sso.seen.size());
    }
}
