/*
 * A request passes the session-header interceptor, then the host-rewriting interceptor, then
 * logging, and a network interceptor wraps the response body with the caller's listener.
 * download() chains a streamed GET into writing the body to a file and reports the outcome to that
 * same listener on the main thread. Runtime supplies the server address and session values at
 * request time, and the isDebug preference switches both the base URL and the rewrite target.
 */
package com.lornevo.http.download;

import com.lornevo.http.NetClient;

import android.util.Log;

import com.lornevo.http.cookie.CookieJarSave;
import com.lornevo.http.cookie.SharedPrefsCookiePersistorStore;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit instance whose response bodies report progress to one listener. Each create
 * call builds its own OkHttp client and Retrofit; all of them share one cache.
 */
public class DownLoadClient {
    private static final String TAG = "DownLoadClient";
    private final Retrofit mRetrofit;
    private final FileDownloadListener mMFileDownloadListener;
    private String KEY_URL_NAME = "url_name";
    private static Cache sCache;

    /**
     * Lazily creates one 100 MiB (104,857,600-byte) disk cache in HttpCache under the app cache
     * dir. It is synchronized so racing first calls still get the same instance, which every
     * client built here shares.
     */
    public static synchronized Cache sharedCache() {
        if (sCache == null) {
            File cacheDirectory = new File(Runtime.getInstance().getContext().getCacheDir(), "HttpCache");
            sCache = new Cache(cacheDirectory, 100 * 1024 * 1024);
        }
        return sCache;
    }

    private DownLoadClient(FileDownloadListener fileDownloadListener) {

        this.mMFileDownloadListener = fileDownloadListener;
        // BASIC only, so the session and token headers are not written to the log
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Replaces only scheme, host and port and keeps path and query. For example, an https
        // request for /rest/apis/user/42 tagged im_server, with a runtime server giving http and
        // port 8080, goes out over http on 8080 to that host with the same path.
        Interceptor headInterceptor = chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            String urlName = originalRequest.header(KEY_URL_NAME);
            if (urlName != null) {
                HttpUrl baseUrl = originalRequest.url();
                HttpUrl serverUrl;
                // Any other tag keeps the request's own non-null URL and returns here. The debug
                // branch below is therefore reached only for untagged requests or an im_server
                // string that HttpUrl.parse rejects.
                if (urlName.equals("im_server")) {
                    if (Runtime.getInstance().getLornevoServer() != null)
                        serverUrl = HttpUrl.parse(Runtime.getInstance().getLornevoServer());
                    else
                        serverUrl = baseUrl;
                } else {
                    serverUrl = baseUrl;
                }
                if (serverUrl != null) {
                    return chain.proceed(requestBuilder
                            .url(baseUrl.newBuilder()
                                    .scheme(serverUrl.scheme())
                                    .host(serverUrl.host())
                                    .port(serverUrl.port())
                                    .build())
                            .build());
                }
            }

            //判断当前是否设置了测试环境
            boolean isDebug = SharePreferenceStorage.getSharedPreferences().getBoolean("isDebug", false);
            // Read on every request, so toggling isDebug redirects later requests without
            // rebuilding the client.
            if (isDebug) {
                HttpUrl serverUrl = HttpUrl.parse(NetClient.host("download_debug", "https://test.server.example"));
                HttpUrl baseUrl = originalRequest.url();
                if (serverUrl != null) {
                    return chain.proceed(requestBuilder
                            .url(baseUrl.newBuilder()
                                    .scheme(serverUrl.scheme())
                                    .host(serverUrl.host())
                                    .port(serverUrl.port())
                                    .build())
                            .build());
                }
            }


            return chain.proceed(originalRequest);
        };

        Cache cache = sharedCache();

        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Application interceptors run in the order added, so the headers are set before the host
        // rewrite and logging shows the rewritten URL.
        OkHttpClient httpClient = new OkHttpClient()
                .newBuilder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    String userID = Runtime.getInstance().getUserId();//登录的用户ID
                    Request original = chain.request();
                    // Only sid is null-guarded to an empty string; the other Runtime values must
                    // be non-null because OkHttp's addHeader rejects a null value.
                    Request request = original.newBuilder()
                            .addHeader("Accept-Charset", "utf-8")
                            .addHeader("Referer", "http://host/ui/login.html?client_id=YOUR_CLIENT_ID&response_type=code&scope=*")
                            .addHeader("aclsid", Runtime.getInstance().getSid() == null ? "" : Runtime.getInstance().getSid())
                            .addHeader("s", Runtime.getInstance().getServer())
                            .addHeader("aclaccount", Runtime.getInstance().getUserId())
                            .addHeader("acldomain", Runtime.getInstance().getAcldomain())
                            .addHeader("token", Runtime.getInstance().getDeviceToken())
                            .addHeader("aclterminal", Runtime.getInstance().getTerminal())
                            .addHeader("Accept-Language", Runtime.getInstance().getCurLanguage())
                            .build();
                    return chain.proceed(request);
                })
                .cookieJar(new CookieJarSave(
                        new SetCookieCache(),
                        new SharedPrefsCookiePersistorStore(Runtime.getInstance().getContext())))
                .addInterceptor(headInterceptor)
                .addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(chain -> {
                    // As a network interceptor this runs only for responses fetched over the
                    // network, not for ones served from the cache. Each non-null body is wrapped
                    // in DownLoadResponseBody with this client's listener.
                    Response originalResponse = chain.proceed(chain.request());
                    if (originalResponse.body() != null) {
                        return originalResponse.newBuilder()
                                .body(new DownLoadResponseBody(originalResponse.body(), fileDownloadListener))
                                .build();
                    } else {
                        return originalResponse;
                    }
                })
                .cache(cache)
                .build();

        // Read once here, so the base URL is fixed for this instance, unlike the per-request check
        // in headInterceptor.
        String baseUrl = NetClient.host("download", "https://accounts.server.example");
        //判断当前是否设置了测试环境
        boolean isDebug = SharePreferenceStorage.getSharedPreferences().getBoolean("isDebug", false);
        if (isDebug) {
            baseUrl = NetClient.host("download_debug", "https://test.server.example");
        }

        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Builds a fresh client, cookie jar and Retrofit on each call, so each proxy reports to its
     * own listener.
     */
    public static <T> T create(Class<T> service, FileDownloadListener fileDownloadListener) {
        return new DownLoadClient(fileDownloadListener).mRetrofit.create(service);
    }

    public static DownLoadClient create(FileDownloadListener fileDownloadListener) {
        return new DownLoadClient(fileDownloadListener);
    }

    /**
     * There is no subscribeOn, so the request and the file write run on the thread that calls
     * this, and only the callbacks move to the main thread. Any failure reaches onFail with a
     * fixed message and is otherwise only logged.
     */
    public void download(String url, String target) {
        mRetrofit.create(DownloadService.class)
                .downLoadFile(url)
                .map(ResponseBody::byteStream)
                .map(inputStream -> {
                    return writeFile(inputStream, target);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filePath -> {
                    mMFileDownloadListener.onFinish();

                }, throwable -> {
                    Logger.t(TAG).e(throwable, "down load error");
                    mMFileDownloadListener.onFail("down load error");

                });
    }

    /**
     * Creates missing parent dirs and the file, then copies up to 1024 bytes per read; a 2500-byte
     * body may arrive as 1024, 1024 and 452 bytes before -1. Both streams close even if a read
     * throws.
     */
    private void writeFile1(InputStream inputStream, String targetPath) throws Exception {
        File feedTypeFile = new File(targetPath);
        if (!feedTypeFile.exists()) {
            boolean mkdirs = feedTypeFile.getParentFile().mkdirs();
            Log.e("feedTypeFile", "创建成功==>？？？" + feedTypeFile.createNewFile() + mkdirs);
        }
        try (InputStream in = inputStream; FileOutputStream os = new FileOutputStream(feedTypeFile)) {
            int len;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        }
    }

    /**
     * Returns the target path so the Rx chain emits it to the subscriber.
     */
    private String writeFile(InputStream inputStream, String targetPath) throws Exception {
        writeFile1(inputStream, targetPath);
        return targetPath;
    }

}
