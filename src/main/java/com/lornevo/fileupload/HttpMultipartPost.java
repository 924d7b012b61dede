/*
 * Runs one HTTP request off the Android main thread, optionally with a multipart body built from
 * text fields and local files, and hands back the response body as a string. onPreExecute rejects
 * non-network URLs. doInBackground then picks the request type from requestMethod, adds session
 * headers from the shared Runtime singleton, fills a CustomMultiPartEntity, sends the request and
 * reads the reply. Byte counts from the entity become percentage updates for CallBack. The final
 * string, or a small JSON error object, goes to CallBackMsg. Setters should be called before
 * execute, because the flag is read only once, just before sending.
 */
package com.lornevo.fileupload;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.LogEx;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {

    /**
     * These names are compared against requestMethod in doInBackground. Only DELETE is matched
     * ignoring case, so a lower-case "post" builds no request and yields the error JSON.
     */
    public static final String HTTP_POST = "POST";
    private static final String HTTP_PUT = "PUT";
    private static final String HTTP_DELETE = "DELETE";

    /**
     * 连接超时
     */
    private static final int CONN_TIME_OUT_SECONDS = 60 * 1000;
    /**
     * 读取超时
     */
    private static final int SO_TIME_OUT_SECONDS = 40 * 1000;
    /**
     * Size of the chunk buffer that loadData reuses for each read of the response stream.
     */
    private static final int BUFF_SIZE = 8096;
    private final static String HTTP_GET = "GET";
    private static final String TAG = HttpMultipartPost.class.getSimpleName();

    /**
     * When this is true at the check just before sending, doInBackground returns null instead of
     * executing the request, and onPostExecute passes that null to CallBackMsg.
     */
    private boolean flag;
    /**
     * Content length of the multipart body, stored before sending so that the progress listener
     * can turn byte counts into a percentage.
     */
    private long totalSize;
    private String encode = "UTF-8";
    /**
     * request url
     */
    private String url;
    /**
     * url 的描述内容
     */
    private HashMap<String, String> partiesMap;
    /**
     * request method(post or put)
     */
    private String requestMethod;
    /**
     * 本地路径
     */
    private HashMap<String, String> pathMap;

    private CallBack mCallBack;

    private CallBackMsg mCallBackMsg;

    /**
     * Both maps may be null or empty. partiesMap maps text part names to their values, and pathMap
     * maps file part names to local file paths.
     */
    public HttpMultipartPost(String url, String requestMethod, HashMap<String, String> partiesMap, HashMap<String, String> pathMap) {
        this.url = url;
        this.requestMethod = requestMethod;
        this.partiesMap = partiesMap;
        this.pathMap = pathMap;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the thread that calls execute, before doInBackground, so an invalid URL surfaces
        // as an exception from execute rather than as an error string.
        if (!URLUtil.isNetworkUrl(url)) {
            throw new IllegalArgumentException("unvalid url for post!");
        }
    }

    @Override
    protected String doInBackground(HttpResponse... params) {

        HttpConnUtil.MyHttpClient defaultHttpClient = HttpConnUtil.getNewHttpClient(getParams());
        BasicHttpContext localContext = new BasicHttpContext();
        HttpRequestBase httpRequest = null;
        if (HTTP_DELETE.equalsIgnoreCase(requestMethod)) {
            httpRequest = new HttpDelete(url);
        } else if (HTTP_PUT.equals(requestMethod)) {
            httpRequest = new HttpPut(url);
        } else if (HTTP_GET.equals(requestMethod)) {
            httpRequest = new HttpGet(url);
        } else if (HTTP_POST.equals(requestMethod)) {
            httpRequest = new HttpPost(url);
        }

        // Any requestMethod other than the four recognised names, including null, ends here with
        // code 20209 and the message "request is null", without touching the network.
        if (httpRequest == null) {
            JsonObject neJson = new JsonObject();
            neJson.addProperty("code", 20209);
            neJson.addProperty("msg", "request is null");
            return neJson.toString();
        }

        try {
            CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(encode), new CustomMultiPartEntity.ProgressListener() {

                // Runs on the background thread while the body is written during execute and
                // converts the running byte count into a whole percent; for example, 512 of 2048
                // bytes gives 25.
                @Override
                public void transferred(long num) {
                    //设置加载进度比例 float
                    publishProgress((int) ((num / (float) totalSize) * 100));
                }
            });

            //付入Cookies
            if (com.lornevo.runtime.Runtime.getInstance().getSid() != null) {
                // The cookie header is added only when a session id exists. The server and domain
                // values are concatenated as they are, so a null value there appears as the text
                // "null".
                httpRequest.setHeader("cookie", "aclsid=" + com.lornevo.runtime.Runtime.getInstance().getSid() + "; s=" + com.lornevo.runtime.Runtime.getInstance().getServer() + "; acldomain=" + com.lornevo.runtime.Runtime.getInstance().getAcldomain());
            }

            // Each of these headers is set only when its Runtime value is non-null; otherwise it
            // is left off the request.
            if (com.lornevo.runtime.Runtime.getInstance().getUserId() != null) {
                httpRequest.setHeader("aclaccount", com.lornevo.runtime.Runtime.getInstance().getUserId());
            }

            if (com.lornevo.runtime.Runtime.getInstance().getTerminal() != null) {
                httpRequest.setHeader("aclterminal", com.lornevo.runtime.Runtime.getInstance().getTerminal());
            }

            if (com.lornevo.runtime.Runtime.getInstance().getCurLanguage() != null) {
                httpRequest.setHeader("Accept-Language", com.lornevo.runtime.Runtime.getInstance().getCurLanguage());
            }

            if (partiesMap != null && partiesMap.size() > 0) {
                Set<Map.Entry<String, String>> entries = partiesMap.entrySet();
                for (Map.Entry entry : entries) {
                    String key = (String) entry.getKey();
                    // Entries with a null key are skipped, and each remaining value becomes a text
                    // part encoded as UTF-8.
                    if (key == null) continue;
                    StringBody stringBody = new StringBody((String) entry.getValue(), "json/application", Charset.forName("utf8"));
                    reqEntity.addPart(key, stringBody);
                }
            }

            if (pathMap != null && pathMap.size() > 0) {
                Set<Map.Entry<String, String>> entries = pathMap.entrySet();
                Iterator entrie = entries.iterator();
                while (entrie.hasNext()) {
                    Map.Entry<String, String> next = (Map.Entry) entrie.next();
                    // Each path is wrapped in a File as it stands, and existence is not checked
                    // here, so a missing file fails only once the body is written.
                    File file = new File(next.getValue());
                    reqEntity.addPart(next.getKey(), new FileBody(file));
                }
            }

            // Must run after all parts have been added, because the listener divides by this value
            // while the body is streamed in execute.
            totalSize = reqEntity.getContentLength();

            // Only PUT and POST carry the entity; for GET and DELETE the parts built above are not
            // sent.
            if (HTTP_PUT.equals(requestMethod)) {
                ((HttpPut) httpRequest).setEntity(reqEntity);
            } else if (httpRequest instanceof HttpPost) {
                ((HttpPost) httpRequest).setEntity(reqEntity);
            }

            // This is the last point where setFlag(true) can stop the request; later calls have no
            // effect on this run.
            if (this.flag) {
                return null;
            }

            // The body is written through CountingOutputStream during this call, which is what
            // triggers the progress updates.
            HttpResponse httpResponse = defaultHttpClient.execute(httpRequest, localContext);

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity == null) {
                throw new IOException("Response is null");
            }

            // Reads the whole response into memory and decodes it with the platform default
            // charset.
            byte[] bytes = loadData(httpEntity.getContent());
            String s = new String(bytes);
            LogEx.d(TAG, "wallboard post resutl ========== " + s);
            return s;
        } catch (IOException e) {
            e.printStackTrace();
            JsonObject neJson = new JsonObject();
            neJson.addProperty("code", 20209);
            neJson.addProperty("msg", e.getMessage());
            return neJson.toString();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread. Only the first published value is forwarded, and nothing
        // happens when no CallBack is set.
        if (this.mCallBack != null) {
            this.mCallBack.update(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        LogEx.d(TAG, "" + result);
        // result can be the response body, an error JSON string, or null when the flag stopped the
        // request.
        if (this.mCallBackMsg != null) {
            this.mCallBackMsg.msg(result);
        }
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setCallBack(CallBack cb) {
        this.mCallBack = cb;
    }

    public void setCallBackMsg(CallBackMsg cb) {
        this.mCallBackMsg = cb;
    }

    public static interface CallBackMsg {
        void msg(String msg);
    }

    /**
     * Reads until end of stream, writes only positive counts, and returns every byte read; the
     * stream is not closed here.
     */
    private static byte[] loadData(InputStream in) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        byte[] data = new byte[BUFF_SIZE];
        int count = -1;
        while ((count = in.read(data)) != -1) if (count > 0) outStream.write(data, 0, count);

        data = outStream.toByteArray();
        return data;
    }

    /**
     * Both values are in milliseconds: 60000 ms to establish a connection and 40000 ms of waiting
     * for data before the socket times out.
     */
    private static HttpParams getParams() {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = CONN_TIME_OUT_SECONDS;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = SO_TIME_OUT_SECONDS;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        return httpParameters;
    }

    /**
     * Receives progress as a whole-number percentage, delivered on the main thread.
     */
    public static interface CallBack {
        void update(Integer num);

    }


}
