/*
 * Builds an OkHttpClient whose interceptor adds fixed charset and form content-type headers to
 * every request, plus session and locale headers read from the Runtime singleton. The interceptor
 * reads Runtime on each request, not when the client is built, so later changes to the session
 * values reach requests that follow.
 */
package com.lornevo.retrofit;

import com.lornevo.runtime.Runtime;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUtil {

    public static OkHttpClient genericClient() {
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // newBuilder copies the outgoing request, keeping its URL, body and existing
                // headers; the calls below add to that copy.
                Request.Builder ongoing = chain.request().newBuilder();
                // 添加新的请求头
                ongoing.addHeader("Accept-Charset", "utf-8");
                // addHeader appends rather than replaces, so a request that already sets
                // Content-Type ends up with both values.
                ongoing.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The cookie is added only when a session id exists; it then joins aclsid, s and
                // acldomain into one header in that order.
                if(Runtime.getInstance().getSid() != null) {
                    ongoing.addHeader("cookie","aclsid="+Runtime.getInstance().getSid()+ "; " + "s=" + Runtime.getInstance().getServer() + "; " + "acldomain=" + Runtime.getInstance().getAcldomain());
                }
                // Each of these headers is sent only when its value is non-null, so a request
                // before login carries only the two fixed headers.
                if(Runtime.getInstance().getUserId() != null) {
                    ongoing.addHeader("aclaccount",Runtime.getInstance().getUserId());
                }
                if(Runtime.getInstance().getTerminal() != null) {
                    ongoing.addHeader("aclterminal",Runtime.getInstance().getTerminal());
                }
                if(Runtime.getInstance().getChannelId() != null) {
                    ongoing.addHeader("cid", Runtime.getInstance().getChannelId());
                }
                if(Runtime.getInstance().getCurLanguage() != null) {
                    ongoing.addHeader("Accept-Language", Runtime.getInstance().getCurLanguage());
                }
                // Sends the rebuilt request down the chain and returns its response unchanged.
                return chain.proceed(ongoing.build());
            }
        }).build();
        return httpClient;
    }

}
