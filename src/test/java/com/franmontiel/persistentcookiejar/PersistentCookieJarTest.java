package com.franmontiel.persistentcookiejar;

import static org.junit.Assert.assertEquals;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The cookie jar of the HTTP clients against a server on 127.0.0.1 that sets and reads cookies. */
public class PersistentCookieJarTest {

    private HttpServer server;
    private String base;

    /** Keeps what the jar saves, as SharedPreferences would across a restart. */
    static class MapPersistor implements CookiePersistor {
        final Map<String, Cookie> saved = new LinkedHashMap<>();

        public List<Cookie> loadAll() {
            return new ArrayList<>(saved.values());
        }

        public void saveAll(Collection<Cookie> cookies) {
            for (Cookie c : cookies) {
                saved.put(c.domain() + c.path() + c.name(), c);
            }
        }

        public void removeAll(Collection<Cookie> cookies) {
            for (Cookie c : cookies) {
                saved.remove(c.domain() + c.path() + c.name());
            }
        }

        public void clear() {
            saved.clear();
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "aclsid=s1; Path=/; Max-Age=3600");
            exchange.getResponseHeaders().add("Set-Cookie", "tmp=t1; Path=/");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/echo", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = String.valueOf(cookie).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String get(OkHttpClient client, String path) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(base + path).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void sendsBackTheCookiesTheServerSetAndKeepsOnlyLastingOnesAcrossRestart() throws Exception {
        MapPersistor persistor = new MapPersistor();
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), persistor)).build();
        get(client, "/login");
        assertEquals("aclsid=s1; tmp=t1", get(client, "/echo"));

        OkHttpClient restarted = new OkHttpClient.Builder()
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), persistor)).build();
        assertEquals("aclsid=s1", get(restarted, "/echo"));
    }
}
