/*
 * Builds one Retrofit instance, on first use, over an OkHttp client that every service created
 * through create() shares. Each request passes through the interceptors in the order they were
 * added: common session headers first, then address switching, then BASIC logging. Address
 * switching picks the target host from a url_name header or, failing that, from the saved login
 * type. Cookies persist through CookieJarSave, and responses go through a cache shared with
 * DownLoadClient. host() lets a config preference override each fixed server address.
 */
package com.lornevo.http;

import android.text.TextUtils;

import com.lornevo.http.cookie.CookieJarSave;
import com.lornevo.http.download.DownLoadClient;
import com.lornevo.http.cookie.SharedPrefsCookiePersistorStore;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetClient {
    private static NetClient mNetClient;
    /**
     * Built once in the constructor, so its base URL is fixed then; a later change of isDebug or
     * of the sso host setting has no effect on this instance.
     */
    private final Retrofit mRetrofit;

    private static final String TAG = "NetClient";
    /**
     * Request header that names the server a request targets; the interceptor maps its value to a
     * host.
     */
    private String KEY_URL_NAME = "url_name";
    String KEY_DOWNLOAD_NAME = "url_download";

    private NetClient() {
        // Only request and response lines are logged; headers and bodies are not.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Rewrites only scheme, host and port, and keeps the path and query from the service. For
        // example, a request for /a/b tagged "im_webrtc_conference" keeps /a/b on the overridden
        // host at port 8066 unless a setting changes it.
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            String urlName;
            HttpUrl parse;
            Request.Builder builder = request.newBuilder();

            // 根据请求头中的url_name切换请求的服务器地址
            if ((urlName = request.header(KEY_URL_NAME)) != null) {
                // Starts from the request's own URL, so an unknown url_name, or "im_server" with
                // no server set, rebuilds the request unchanged and skips the login-type switch
                // below.
                parse = request.url();
                switch (urlName) {
                    case "im_server":
                        if (Runtime.getInstance().getLornevoServer() != null) {
                            parse = HttpUrl.parse(Runtime.getInstance().getLornevoServer());
                        }
                        break;
                    case "ac_web":
                        parse = HttpUrl.parse(host("ac_web", "https://web-portal.example"));
                        break;
                    case "im_webrtc_getentercode":
                        parse = HttpUrl.parse(host("im_webrtc_getentercode", "https://192.168.80.248"));
                        break;
                    case "res_upload":
                        parse = HttpUrl.parse(Runtime.getInstance().getResServer());
                        break;
                    case "im_location":
                        parse = HttpUrl.parse(host("im_location", "http://ip.taobao.com"));
                        break;
                    case "im_ip":
                        parse = HttpUrl.parse(host("im_ip", "http://pv.sohu.com"));
                        break;
                    case "location":
                        parse = HttpUrl.parse(host("location", "https://maps.googleapis.com"));
                        break;
                    case "amap_location":
                        parse = HttpUrl.parse(host("amap_location", "https://restapi.amap.com"));
                        break;
                    case "im_webrtc_conference":
                        parse = HttpUrl.parse(host("im_webrtc_conference", "https://rtc.example:8066"));
                        break;


                    default:
                        break;
                }
                // A null result, from an address HttpUrl.parse cannot read, falls through to the
                // login-type switch.
                if ((parse) != null) {

                    // 明文地址不携带会话、账号和设备令牌
                    if (!parse.isHttps()) {
                        // Works because baseInterceptor has already added these headers:
                        // application interceptors run in the order they were added, which is what
                        // lets them be stripped for an http target.
                        builder.removeHeader("aclsid")
                                .removeHeader("aclaccount")
                                .removeHeader("token");
                    }
                    // HttpUrl.port() gives the scheme's default when the address names none, so an
                    // https host without a port is reached on 443.
                    request = builder.url(request.url()
                            .newBuilder()
                            .scheme(parse.scheme())
                            .host(parse.host())
                            .port(parse.port())
                            .build())
                            .build();
                    return chain.proceed(request);
                }

            }

            // 根据登录方式切换账号服务器地址
            int type = SharePreferenceStorage.getConfigSharedPreferences().getInt("login_type", 0);
            Logger.t("NetClient").d("type:" + type);
            // Reached for requests without url_name or with an unreadable target. login_type 1 and
            // 2 move the request to their sign-in hosts; 0, the default, or any other value leaves
            // it on the Retrofit base URL.
            if (type == 1) {
                parse = HttpUrl.parse(host("login_type_1", "https://signin.example"));
                HttpUrl url = request.url();

                if (parse != null) {

                    request = builder.url(url
                            .newBuilder()
                            .scheme(parse.scheme())
                            .host(parse.host())
                            .port(parse.port())
                            .build())
                            .build();
                    return chain.proceed(request);
                }
            } else if (type == 2) {
                parse = HttpUrl.parse(host("login_type_2", "https://login.example"));
                HttpUrl url = request.url();

                if (parse != null) {

                    request = builder.url(url
                            .newBuilder()
                            .scheme(parse.scheme())
                            .host(parse.host())
                            .port(parse.port())
                            .build())
                            .build();
                    return chain.proceed(request);
                }
            }


            return chain.proceed(request);
        };

        String deviceToken = Runtime.getInstance().getDeviceToken();
        Logger.t("NetClient").d("deviceToken present: " + !TextUtils.isEmpty(deviceToken));
        Logger.t("NetClient").d("lornevo server: " + Runtime.getInstance().getLornevoServer());
        // The same "HttpCache" directory as DownLoadClient, so the one Cache over it is shared.
        Cache cache = DownLoadClient.sharedCache();

        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // Adds the session, account, domain, device token, terminal and language headers to every
        // request. It reads Runtime on each call, so values set after login reach later requests;
        // a null sid is sent as empty.
        Interceptor baseInterceptor = chain -> {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder()
                    .addHeader("Accept-Charset", "utf-8")
                    .addHeader("Referer", "http://host/ui/login.html?client_id=lornevo&response_type=code&scope=*")
                    .addHeader("aclsid", Runtime.getInstance().getSid() == null ? "" : Runtime.getInstance().getSid())
                    .addHeader("s", Runtime.getInstance().getServer())
                    .addHeader("aclaccount", Runtime.getInstance().getUserId())
                    .addHeader("acldomain", Runtime.getInstance().getAcldomain())
                    .addHeader("token", Runtime.getInstance().getDeviceToken())
                    .addHeader("aclterminal", Runtime.getInstance().getTerminal())
                    .addHeader("Accept-Language", Runtime.getInstance().getCurLanguage());

            Request request = builder.build();
            return chain.proceed(request);
        };

        // The order of addInterceptor matters: baseInterceptor runs before the address
        // interceptor, and logging sees the request after both have changed it.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .addInterceptor(baseInterceptor)
                .cookieJar(new CookieJarSave(new SetCookieCache(),
                        new SharedPrefsCookiePersistorStore(Runtime.getInstance().getContext())))
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .build();

        String url;
        // isDebug is read from the general preferences, while the host overrides come from the
        // config preferences.
        if (SharePreferenceStorage.getSharedPreferences().getBoolean("isDebug", false)) {
            url = host("sso_debug", "https://login.example");
        } else {
            url = host("sso", "https://sso.example");
        }
        mRetrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The address of a fixed server: the "host_" + name entry of the config preferences when set,
     * else the given default. A setting can so point any of them at another machine.
     */
    public static String host(String name, String fallback) {
        // Example: host("sso", fallback) looks up the key "host_sso" and returns the fallback
        // while that key is unset.
        return SharePreferenceStorage.getConfigSharedPreferences().getString("host_" + name, fallback);
    }

    /**
     * Creates the client on the first call and checks again inside the class lock, so concurrent
     * first calls build only one instance.
     */
    public static NetClient getInstance() {
        if (mNetClient == null) {
            synchronized (NetClient.class) {
                if (mNetClient == null) {
                    mNetClient = new NetClient();
                }
            }
        }

        return mNetClient;
    }

    public static <T> T create(Class<T> clazz) {
        // Each call asks Retrofit for an implementation of the given interface; all of them share
        // one client and one base URL.
        return getInstance().mRetrofit.create(clazz);
    }
}
