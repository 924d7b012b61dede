package com.calviren.tccore.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calviren.tccore.error.CoreException;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON POST for the conference core. The answer is the REST envelope {code, message,
 * data}: code 1 returns data (parsed, a JSONObject for an object), any other code throws a
 * CoreException with that code and message.
 */
public class HttpUtils {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static Object post(String url, JSONObject body, Map<String, String> headers) throws Exception {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON_TYPE, body == null ? "{}" : body.toJSONString()));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new CoreException(response.code(), "HTTP " + response.code() + " from " + url);
            }
            String text = response.body() == null ? "" : response.body().string();
            JSONObject result = JSON.parseObject(text);
            if (result == null) {
                throw new CoreException(-1, "Empty answer from " + url);
            }
            Integer code = result.getInteger("code");
            if (code == null || code != 1) {
                throw new CoreException(code == null ? -1 : code, result.getString("message"));
            }
            return result.get("data");
        }
    }
}
