/*
 * Lazily created singleton that owns one Retrofit instance, built on an OkHttpClient with Gson
 * conversion and RxJava2 call adapters. create builds service implementations from it. Every
 * request first passes a rewrite interceptor, which can move it to another host chosen by a
 * header, and then a logging interceptor.
 */
package com.calviren.http;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetClient {
    private final Retrofit mRetrofit;
    private static NetClient mNetClient;
    //多Host切换
    private String KEY_URL_NAME = "url_name";

    private NetClient() {

        // The second setLevel call wins, so full request and response bodies are logged.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC)
                .setLevel(HttpLoggingInterceptor.Level.BODY);


        Interceptor rewriteInterceptor = chain ->{
            Request request =   chain.request();
            Request.Builder builder = request.newBuilder();
            String urlName = request.header(KEY_URL_NAME);
            if(urlName!=null){
                HttpUrl httpUrl = request.url();
                HttpUrl newUrl = null;
                // A known name selects a mapped base; im_server and any unknown name leave newUrl
                // null and the request unchanged.
                switch(urlName){
                    case "location":{
                        newUrl = HttpUrl.parse("https://maps.googleapis.com");
                    }
                    break;
                    case "amap_location":{
                        newUrl = HttpUrl.parse("https://restapi.amap.com");
                    }
                    break;
                    case "im_webrtc_conference":{
                        newUrl = HttpUrl.parse("https://conference.example:8066");
                    }
                    break;
                    case "im_webrtc_getentercode":{
                        newUrl = HttpUrl.parse("https://192.168.80.248");
                    }
                    break;
                    case "im_server":
                    break;
                }
                if(newUrl!=null){
                    // Only the scheme, host and port are replaced, and the path and query are
                    // kept. When the mapped base has no explicit port, HttpUrl supplies the scheme
                    // default, 443 for https.
                    HttpUrl url =  httpUrl.newBuilder().scheme(newUrl.scheme()).host(newUrl.host()).port(newUrl.port()).build();
                    builder.url(url);
                    request = builder.build();
                }
            }
            return chain.proceed(request);
        };
        // The rewrite interceptor is added first, so the logger sees the rewritten url.
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(rewriteInterceptor).addInterceptor(loggingInterceptor).build();
        mRetrofit = new Retrofit
                .Builder()
                .baseUrl("https://api.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }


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

    /**
     * Each call asks Retrofit for a new implementation of the given service interface, creating
     * the singleton on first use.
     */
    public static <T> T create(Class<T> tClass) {
        return getInstance().mRetrofit.create(tClass);
    }
}
