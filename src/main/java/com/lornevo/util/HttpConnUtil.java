/*
 * Sends the app's HTTP requests through Apache HttpClient: GET, POST, PUT and DELETE calls,
 * multipart uploads and file downloads, plus a parallel set of HttpURLConnection helpers. Public
 * entry points either call doRequestByHttpClient or writeMultipartFormDataWithContent once, or go
 * through doRequestProxyInAutoRetry, which picks the target by a method-name string and retries
 * every failure with growing waits until a time budget runs out. Most paths build a fresh client
 * from getNewHttpClient per call and shut its connection manager down afterwards. Request headers
 * are filled from the shared Runtime singleton, and responses write cookies and acldomain back to
 * it, so headers on later calls depend on what earlier calls stored.
 */
package com.lornevo.util;

import acu.base.R;

import android.util.Log;

import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.exception.MException;

public class HttpConnUtil {

    /**
     * Method names compared against the method argument: PUT, GET and POST must match in exact
     * upper case, while DELETE is matched ignoring case in both request builders.
     */
    private static final String HTTP_PUT = "PUT";

    private static final String HTTP_POST = "POST";

    private static final String HTTP_GET = "GET";

    private static final String HTTP_DELETE = "DELETE";

    /**
     * Milliseconds, as both HttpConnectionParams and HttpURLConnection take them, so 60000 gives a
     * 60 s connect timeout.
     */
    private static final int CONN_TIME_OUT_SECONDS = 60000;

    /**
     * Socket read timeout in milliseconds (40 s), applied only through getParams;
     * doRequestByHttpClient sets its own 120 s instead.
     */
    private static final int SO_TIME_OUT_SECONDS = 40000;

    private static final String TAG = "HttpConnUtil";

    /**
     * Chunk size in bytes for every read loop here, both loadData overloads and the download copy.
     */
    private static final int BUFF_SIZE = 8096;

    public static final String CONTENTTYPE_MULTIPART = "multipart/form-data";

    public static final String ENCODING = "utf-8";

    //重试等待时间依次递增，超出后均取最后一个
    private static final long[] idleTimes = new long[]{
            300, 1000, 5000, 10000,
    };

    //重试2分钟
    private static final long RETRY_TIME = 120000;

    //下载重试20分钟
    public static final long DOWNLOAD_RETRY_TIME = 20 * 60000;

    /**
     * Socket factory that takes its sockets from its own TLS SSLContext instead of the parent's,
     * while still using the hostname verifier inherited from SSLSocketFactory.
     */
    public static class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * The field initialiser runs before the constructor body, so the context already exists
         * when init is called there; getInstance may throw NoSuchAlgorithmException, which the
         * constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Null key and trust managers make the context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());
        }

        /**
         * Layers TLS over an already connected socket and runs the inherited hostname verifier on
         * it before returning; a host mismatch throws from verify, so the socket is never handed
         * out.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        /**
         * Returns an unconnected socket from the same context, so no host check happens at this
         * point.
         */
        @Override
        public Socket createSocket()
                throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Retries a GET for up to RETRY_TIME (120000 ms, 2 minutes); the five trailing values must
     * match the five-argument branch of doRequestProxyInAutoRetry, or that branch makes no
     * request.
     */
    public static String doGetRequestWihtAcutoRetry(String url) throws IOException, MException{
        return (String) doRequestProxyInAutoRetry(RETRY_TIME,"doRequestByHttpClient",url, null, HTTP_GET, null, null);
    }

    /**
     * Single attempt with no retry; any failure reaches the caller as IOException or MException
     * straight away.
     */
    public static String doGetRequest(String url)  throws IOException, MException{
        return doRequestByHttpClient(url, null, HTTP_GET, null, null);
    }

    /**
     * The list receives this call's client while the request runs, so another thread can call
     * close() on it to abort the request.
     */
    public static String doGetRequest(String url,List<Connection> connections)  throws IOException, MException{
        return doRequestByHttpClient(url, null, HTTP_GET, null, connections);
    }

    /**
     * POST with data as a UTF-8 body, retried through the proxy for up to 2 minutes.
     */
    public static String doPostRequestWithAutoRetry(String url,String contentType,String data)  throws IOException, MException{
        return (String) doRequestProxyInAutoRetry(RETRY_TIME,"doRequestByHttpClient",url, contentType, HTTP_POST, data, null);
    }

    public static String doPostRequest(String url,String contentType,String data)  throws IOException, MException{
        return doRequestByHttpClient(url, contentType, HTTP_POST, data, null);
    }

    /**
     * Single PUT attempt; data is sent as a UTF-8 body by putRequestData.
     */
    public static String doPutRequest(String url,String contentType,String data)  throws IOException, MException{
        return doRequestByHttpClient(url, contentType, HTTP_PUT, data, null);
    }

    /**
     * PUT retried through the proxy for up to 2 minutes with the same five arguments as the GET
     * variant.
     */
    public static String doPutRequestWithAutoRetry(String url,String contentType,String data)  throws IOException, MException{
        return (String) doRequestProxyInAutoRetry(RETRY_TIME,"doRequestByHttpClient", url, contentType, HTTP_PUT, data, null);
    }

    /**
     * DELETE sends no body, because putRequestData only attaches data for PUT and POST.
     */
    public static String doDeleteRequest(String url) throws IOException, MException{
        return doRequestByHttpClient(url, null, HTTP_DELETE, null, null);
    }

    /**
     * Goes through the retry proxy exactly as doUploadWithContentByPostWithAutoRetry does, sending
     * a multipart POST.
     */
    public static String doUpload(String url,HashMap<String,String> textParts,HashMap<String,String> fileParts) throws IOException, MException{
        return  (String) doRequestProxyInAutoRetry(RETRY_TIME,"writeMultipartFormDataWithContent",url, "POST", textParts, fileParts);
    }

    public static String doUploadWithContentByPostWithAutoRetry(String url,HashMap<String,String> textParts,HashMap<String,String> fileParts) throws IOException, MException{
        return  (String) doRequestProxyInAutoRetry(RETRY_TIME,"writeMultipartFormDataWithContent",url, "POST", textParts, fileParts);
    }

    /**
     * Single multipart POST attempt with no retry.
     */
    public static String doUploadWithContentByPost(String url,HashMap<String,String> textParts,HashMap<String,String> fileParts) throws IOException, MException{
        return  HttpConnUtil.writeMultipartFormDataWithContent(url, "POST", textParts, fileParts);
    }

    /**
     * Multipart PUT retried for up to 2 minutes; the second argument selects HttpPut in
     * writeMultipartFormDataWithContent.
     */
    public static String doUploadWithContentByPutWithAutoRetry(String url,HashMap<String,String> textParts,HashMap<String,String> fileParts) throws IOException, MException{
        return  (String) doRequestProxyInAutoRetry(RETRY_TIME,"writeMultipartFormDataWithContent",url, "PUT", textParts, fileParts);
    }

    public static String doUploadWithContentByPut(String url,HashMap<String,String> textParts,HashMap<String,String> fileParts) throws IOException, MException{
        return  HttpConnUtil.writeMultipartFormDataWithContent(url, "PUT", textParts, fileParts);
    }

    /**
     * 文件下载
     */
    public static File doDownload(final String url, final String downloadPath,final String callLinkKey,final String callLinkId) throws IOException, MException{
        // Uses the getParams timeouts (60 s connect, 40 s read); the outer finally shuts the
        // connection manager down whichever branch returns or throws.
        MyHttpClient client = getNewHttpClient(getParams());
        try {

        // DefaultHttpRequestRetryHandler(3, true) lets HttpClient itself resend up to three times
        // on I/O failure, even after the request was sent; this is apart from the time-based retry
        // in doRequestProxyInAutoRetry.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3,true));

        HttpRequestBase httpbase = initConnectionByHttpClient(url, null, HTTP_GET);

        client.setRequest(httpbase);

        HttpResponse response = client.execute(httpbase);
        int responseCode = response.getStatusLine().getStatusCode();

        // A 2xx reply is either a JSON answer or the file itself, told apart by the entity's
        // Content-Type header.
        if (responseCode >= 200 && responseCode < 300) {
            Header header = response.getEntity().getContentType();
            // 返回 JSON 时按接口响应处理，不保存文件
            if(header != null && header.getValue()  != null && header.getValue().contains("application/json")){

                // Any Content-Encoding value containing "zip", such as "gzip", sends the body
                // through GZIPInputStream; with no such header the raw stream is read.
                Header[] encodeArray = response.getHeaders("Content-Encoding");
                HttpEntity entity = response.getEntity();

                InputStream stream = null;
                for (Header encode : encodeArray) {
                    if (encode != null && encode.getValue().contains("zip")) {
                        stream = new GZIPInputStream(entity.getContent());
                        break;
                    }
                }

                if (stream == null) {
                    stream = entity.getContent();
                }
                byte[] datas = loadData(stream,entity.getContentLength());
                String responseData = new String(datas);
                // A JSON body means the server answered with data rather than a file;
                // JsonUtil.parseResponseData handles it and the caller gets null instead of a
                // File, so a null result must be checked.
                JsonUtil.parseResponseData(responseData);

                return null;
            }else{
                InputStream stream = response.getEntity().getContent();
                File file = new File(downloadPath);
                if(file.exists()) file.delete();

                // Callbacks registered in DownLoadUIManager under callLinkKey; a null or empty
                // list means progress is not reported.
                List<DownLoadUICallBack> downLoadUICallBack = DownLoadUIManager.getInstace().getDownLoadUICallBack(callLinkKey);

                // HttpEntity gives a negative length when the size is unknown, and that value is
                // passed as the total to the callbacks.
                long downloadTotal = response.getEntity().getContentLength() ;
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                byte buffer[] = new byte[BUFF_SIZE];
                int length = 0;
                int downloadLength = 0;
                // After each chunk every non-null callback gets the running byte count; with a
                // 20000-byte body and full reads the reports come at 8096, 16192 and 20000, though
                // read may return fewer bytes per call.
                while ((length = stream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, length);
                    downloadLength += length;

                    if(downLoadUICallBack != null && downLoadUICallBack.size() > 0){
                        Iterator<DownLoadUICallBack> itera = downLoadUICallBack.iterator();
                        while(itera.hasNext()){
                            DownLoadUICallBack cb = itera.next();
                            if(cb != null) {
                                cb.downloadProgress(url, downloadTotal, downloadLength, downloadPath, callLinkKey, callLinkId);
                                System.out.println("download url = " + url  +"   downloadLength = " +  downloadLength);
                                System.out.println("callBackKey = " + callLinkKey  + "   callBackId = " + callLinkId);
                            }else{
                                System.out.println("callBack is null!!!!!!");
                            }

                        }
                    }
                }

                // 在保存内容之前必须进行此操作，此方法将清空输出缓冲区。

                outStream.flush();
                } finally {
                    // Both streams close even when reading or writing fails, and a partial file
                    // then stays at downloadPath.
                    outStream.close();
                    stream.close();
                }
                return file;
            }
        }else if(responseCode == 404){
            // 404 becomes an MException with code 404 and the res_not_exsit text from the Runtime
            // context's resources.
            throw new MException(responseCode,
                    com.lornevo.runtime.Runtime.getInstance().getContext().getResources()
                            .getString(R.string.res_not_exsit));
        }else{
            // Every other non-2xx status, including 3xx, is an IOException carrying the code.
            throw new IOException("http responseCode is " + responseCode);
        }
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Timeouts shared by doDownload and both multipart writers: 60 s to connect, 40 s between
     * reads.
     */
    private static HttpParams getParams() {

        HttpParams params = new BasicHttpParams();

        //设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(params, CONN_TIME_OUT_SECONDS);
        HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT_SECONDS);

        return params;
    }

    /**
     * HttpClient that remembers its current request so the Connection.close() contract can abort
     * it; setRequest must be called before execute for close() to reach that request.
     */
    public static class MyHttpClient extends DefaultHttpClient implements Connection {

        private HttpUriRequest request;

        MyHttpClient(HttpParams params) {
            super(params);
        }

        MyHttpClient(ClientConnectionManager conman, HttpParams params) {
            super(conman, params);
        }

        @Override
        public void close() {
            // With no request set, close() does nothing; abort makes a blocked execute or read on
            // another thread fail with an exception.
            if (request != null) {
                request.abort();
            }
        }

        public HttpUriRequest getRequest() {
            return request;
        }

        public void setRequest(HttpUriRequest request) {
            this.request = request;
        }
    }

    /**
     * Registers plain sockets on port 80 and the default SSLSocketFactory on 443 with the
     * browser-compatible hostname verifier, under a thread-safe connection manager so close() from
     * another thread can run beside execute.
     */
    public static MyHttpClient getNewHttpClient(HttpParams params) {
        try {
            SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
            sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sslFactory, 443));

            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, registry);
            return new MyHttpClient(cm, params);
        } catch (Exception e) {
            e.printStackTrace();
            return new MyHttpClient(params);
        }
    }

    /**
     * Lets callers abort an in-flight request through the connections list passed to
     * doRequestByHttpClient.
     */
    public static interface Connection {
        public void close() throws IOException;
    }

    /**
     * Calls the method named by methodName with args cast to its parameter types and returns its
     * result on the first success; args must follow that method's parameter order, and
     * doRequestByHttpClient needs exactly five values.
     */
    private static Object doRequestProxyInAutoRetry(long retry_time,String methodName,Object... args) throws IOException, MException{
        int retryCount = 0;
        long time = System.currentTimeMillis();
        // A fresh local array used only as a monitor; nothing notifies it, so wait simply pauses
        // for idleTime.
        int[] waitState = new int[0];

        System.out.println("AutoRetry System.currentTimeMillis() - time < RETRY_TIME was :   " + (System.currentTimeMillis() - time < retry_time));
        Throwable error = null;
        // The clock is checked only before each attempt, so an attempt that starts just before
        // retry_time ends may still run for its full timeouts.
        while(System.currentTimeMillis() - time < retry_time) { //开始调用到重试结束时间之间
            try{
                if("doRequestByHttpClient".equals(methodName)){
                    if(args != null && args.length == 5){
                        return doRequestByHttpClient((String) args[0], (String) args[1], (String) args[2], (String) args[3], (List<Connection>)args[4]);
                    }
                }else if("writeMultipartFormData".equals(methodName)){
                    if(args != null && args.length == 2){
                        return writeMultipartFormData((String)args[0],(String[])args[1]);
                    }
                }else if("writeMultipartFormDataWithContent".equals(methodName)){
                    if(args != null){
                        return writeMultipartFormDataWithContent((String)args[0],(String)args[1],(HashMap<String,String>)args[2],(HashMap<String,String> )args[3]);
                    }
                }else if("doDownload".equals(methodName)){
                    if(args != null){
                        return doDownload((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
                    }
                }

            }catch (Throwable ex){
                error = ex;

                if(args != null && args.length > 0){
                    System.out.println("http autoretry error info url= " + args[0]);
                }

                // Caps the counter so it cannot overflow to a negative index.
                if (retryCount < Integer.MAX_VALUE)

                    retryCount++;

                long idleTime;

                // Waits grow per failure: the first waits 300 ms, the second 1000, the third 5000,
                // the fourth and every later one 10000 ms.
                if (retryCount > idleTimes.length) // 等待时间增长到达最长时，每次均取最长

                    idleTime = idleTimes[idleTimes.length - 1];

                else

                    idleTime = idleTimes[retryCount - 1]; // 获取最新等待时间

                System.out.println("AutoRetry idleTime======  "+idleTime);

                synchronized (waitState) { // 等待指定的时间

                    try {

                        // An interrupt restores the interrupt status and ends the retry loop
                        // with an IOException.
                        waitState.wait(idleTime);

                    } catch (InterruptedException e) {

                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        throw new IOException("AutoRetry interrupted", e);

                    }

                }
            }
        }

        System.out.println("AutoRetry out of retry time error========= " + error);

        // Once time runs out the last error decides the outcome: an MException is rethrown as is,
        // anything else is wrapped in IOException, and with no recorded error a plain IOException
        // is thrown.
        if(error == null)
            throw new IOException("AutoRetry error in auto retry");
        else{
            if(error instanceof MException)
                throw (MException)error;
            else
                throw new IOException(error);
        }
    }

    /**
     * Performs one HttpClient exchange: builds the request with headers from Runtime, attaches the
     * body, executes, stores cookies and acldomain back into Runtime, then returns the 2xx body as
     * a string.
     */
    private static String doRequestByHttpClient(String url,String contentType,String method,String data, List<Connection> connections) throws IOException, MException {
        // Request data is masked in the log for any URL containing "login".
        Log.d(TAG, "doRequestByHttpClient: com.lornevo>>>>>>>>>Request url: " + url + ", data: " + (url != null && url.contains("login") ? "This is secret!" : data));

        if(url.startsWith("\"") && url.endsWith("\"")){
            url = url.substring(1, url.length() - 1) + "&from=android" ;
        }


        HttpParams params = new BasicHttpParams();
        // 60 s to connect and 120 s between reads, longer than the 40 s read timeout in getParams.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 120000); //2分钟没有反应就停

        MyHttpClient client = getNewHttpClient(params);

        HttpRequestBase httpbase = null;
        InputStream stream = null;
        int responseCode;
        try {
            httpbase = initConnectionByHttpClient(url, contentType, method);

            putRequestData(httpbase, data, method);
            // The client is listed only while the request runs and is removed in finally, so
            // close() from another thread reaches only this live request.
            if (connections != null)
                connections.add(client);
            client.setRequest(httpbase);
            System.out.print("Before client.execute");

            HttpResponse response = client.execute(httpbase);
            System.out.print("End client.execute");

            // Only the OAuth authorisation-code callback is searched for the acldomain cookie.
            if(url != null && url.contains("/oauth/client/authorized?code")){ //获取 acldomain
                Header[] set_cookies = response.getHeaders("Set-Cookie");
                for(Header set_cookie : set_cookies){
                    String cookies = set_cookie.toString();
                    if(cookies.contains("acldomain")){
                        // Header.toString() gives the whole "Set-Cookie: ..." line. The value is
                        // cut from "acldomain=" up to the first ";" in that line and then taken
                        // after "=". For example, "Set-Cookie: acldomain=d1; Path=/" yields "d1".
                        // A line without ";" is cut to its end.
                        // Only the first header that mentions acldomain is used.
                        int end = cookies.indexOf(";");
                        String acldomain_ = cookies.substring(cookies.indexOf("acldomain="), end < 0 ? cookies.length() : end);
                        if(acldomain_ != null && acldomain_.contains("=")){
                            String acldomain = acldomain_.substring(acldomain_.indexOf("=") + 1, acldomain_.length());

                            if(acldomain != null)
                                com.lornevo.runtime.Runtime.getInstance().setAcldomain(acldomain);
                        }
                        break;
                    }
                }
            }

            // Each call builds a new client, so this store holds only cookies set during this
            // exchange. They replace the stored cookies only when at least one arrived. Cookies
            // from /lornevo/oauth responses go to the second slot, kept apart from those of other
            // URLs.
            List<Cookie> cookies = client.getCookieStore().getCookies();
            if (cookies != null && cookies.size() > 0) {
                if (url.contains("/lornevo/oauth")) {
                    com.lornevo.runtime.Runtime.getInstance().setCurCookies2(cookies);
                } else {
                    com.lornevo.runtime.Runtime.getInstance().setCurCookies(cookies);
                }
            }

            final HttpEntity entity = response.getEntity();
            // A missing entity throws before the status is checked, so even a 503 without a body
            // comes out as IOException rather than MException.
            if (entity == null)
                throw new IOException("Http Entity is null");

            responseCode = response.getStatusLine().getStatusCode();

            if (responseCode >= 200 && responseCode < 300) {
                Header[] encodeArray = response.getHeaders("Content-Encoding");

                // Any Content-Encoding value containing "zip", such as "gzip", switches to
                // GZIPInputStream; otherwise the raw entity stream is used.
                for (Header encode : encodeArray) {
                    if (encode != null && encode.getValue().contains("zip")) {
                        stream = new GZIPInputStream(entity.getContent());
                        break;
                    }
                }
                if (stream == null)
                    stream = entity.getContent();

                System.out.println("Before read data from entity connection");
                byte[] datas = loadData(stream,entity.getContentLength());

                // Decoded with the platform default charset; the response's charset header is not
                // consulted here.
                String responseData = new String(datas);
                Log.d(TAG, "doRequestByHttpClient: com.lornevo>>>>>>>> response = " + responseData);
                return responseData;


            } else {
                // 503 becomes MException 4001 so callers can tell an unavailable server apart from
                // other HTTP errors.
                if(responseCode == 503){
                    throw new MException(4001, "Server unavailable 503");

                }
                throw new IOException("httpCode is " + responseCode);
            }
        } catch (IOException e) {
            // IOExceptions are rethrown as a new IOException with only the original message.
            Log.d(TAG, "doRequestByHttpClient: " + url);
            throw new IOException(e.getMessage());
        } catch (RuntimeException e) {
            // Runtime failures abort the request first, then surface as IOException.
            if (httpbase != null)
                httpbase.abort();
            throw new IOException(e.getMessage());
        } catch(Throwable ex){
            // Only MException keeps its type; every other Throwable becomes IOException.
            if(ex instanceof MException){
                throw (MException)ex;
            }
            throw new IOException(ex.getMessage());
        } finally {
            if (connections != null)
                connections.remove(client);
            // Close failures are only printed, so they never replace the result or the exception
            // already on its way out.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Shutting the manager down releases the client's connections; the client is not
            // reused after this call.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Builds the request object for a method and adds common headers; Content-Type defaults to
     * JSON in UTF-8 and is set even on GET and DELETE.
     */
    private static HttpRequestBase initConnectionByHttpClient(String url, String contentType, String method)  throws IOException {
        HttpRequestBase httpbase = null;
        if(HTTP_DELETE.equalsIgnoreCase(method)){
            httpbase = new HttpDelete(url);
        }else if(HTTP_PUT.equals(method)){
            httpbase = new HttpPut(url);
        }else if(HTTP_GET.equals(method)){
            httpbase = new HttpGet(url);
        }else if(HTTP_POST.equals(method)){
            httpbase = new HttpPost(url);
        }else{
            // Any other method, or "put", "get" or "post" in lower case, throws IOException here.
            throw new IOException("Unsupport http method in this class "+method);
        }
        if (contentType != null)
            httpbase.setHeader("Content-Type", contentType);
        else
            httpbase.setHeader("Content-Type", "application/json;charset=utf-8");

        httpbase.setHeader("Accept-Charset", "utf-8");

        // Login requests get a fixed Referer header.
        if(url.contains("/oauth/login")){
            httpbase.setHeader("Referer",  "http://host/ui/login.html?client_id=lornevo&response_type=code&scope=*");
        }

        // The session cookie is sent only when a session id exists and never to /oauth/ URLs;
        // server and acldomain go in as stored, even when null.
        if (com.lornevo.runtime.Runtime.getInstance().getSid() != null) {
            if(!url.contains("/oauth/"))
                httpbase.setHeader("cookie", "aclsid="
                        + com.lornevo.runtime.Runtime.getInstance().getSid() + "; s="
                        + com.lornevo.runtime.Runtime.getInstance().getServer() + "; acldomain="
                        + com.lornevo.runtime.Runtime.getInstance().getAcldomain());
        }
        // Account and terminal headers are left off /oauth/ URLs, while cid and Accept-Language
        // are sent to every URL.
        if (com.lornevo.runtime.Runtime.getInstance().getUserId() != null && !url.contains("/oauth/")){
            httpbase.setHeader("aclaccount", com.lornevo.runtime.Runtime.getInstance().getUserId());
        }
        if(com.lornevo.runtime.Runtime.getInstance().getTerminal() != null && !url.contains("/oauth/")){
            httpbase.setHeader("aclterminal", com.lornevo.runtime.Runtime.getInstance().getTerminal());
        }
        if(com.lornevo.runtime.Runtime.getInstance().getChannelId() != null){
            httpbase.setHeader("cid", com.lornevo.runtime.Runtime.getInstance().getChannelId());
        }
        if (com.lornevo.runtime.Runtime.getInstance().getCurLanguage() != null) {
            httpbase.setHeader("Accept-Language", com.lornevo.runtime.Runtime.getInstance().getCurLanguage());
        }


        System.out.println("Request Url======  "+url +"  and the cid========== " + com.lornevo.runtime.Runtime.getInstance().getChannelId());
        return httpbase;
    }

    /**
     * 对连接进行初始化
     */
    private static HttpURLConnection initConnection(String url,String contentType, String method)  throws IOException{
        // Opens an HttpURLConnection with the custom headers and connects at once, so a caller
        // must write any body and read the reply afterwards.
        System.out.print("com.lornevo>>>>>>>>>Request url:"+url);
        URL httpurl = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
        setCustomHeader(conn,url);
        conn.setConnectTimeout(CONN_TIME_OUT_SECONDS);
        // POST is matched ignoring case but PUT only in upper case; only those two are opened for
        // output and given a Content-Type.
        if ("POST".equalsIgnoreCase(method) || HTTP_PUT.equals(method)) {
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (contentType != null)
                conn.setRequestProperty("Content-Type",
                        contentType);
            else
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        }

        conn.setRequestProperty("Accept-Charset", "utf-8");

        conn.setRequestProperty("Connection", "keep-alive");

        conn.setRequestMethod(method);
        // After connect the request properties can no longer be changed, so every header must be
        // set above this call.
        conn.connect();
        return conn;
    }




    /**
     * Same setup as initConnection but casts to HttpsURLConnection, so an http URL fails the cast
     * and comes back as IOException.
     */
    private static HttpsURLConnection initHttpsConnection(String url,String contentType, String method)  throws IOException{
        System.out.print("com.lornevo>>>>>>>>>Request. url:"+url);

        try {
            URL httpurl = new URL(url);

            HttpsURLConnection conn = (HttpsURLConnection) httpurl.openConnection();
            setCustomHeader(conn, url);
            conn.setConnectTimeout(CONN_TIME_OUT_SECONDS);
            if ("POST".equalsIgnoreCase(method) || HTTP_PUT.equals(method)) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                if (contentType != null)
                    conn.setRequestProperty("Content-Type",
                            contentType);
                else
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            }

            conn.setRequestProperty("Accept-Charset", "utf-8");

            conn.setRequestProperty("Connection", "keep-alive");

            conn.setRequestMethod(method);
            conn.connect();
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Attaches data as a UTF-8 byte entity for PUT and POST; a null data or another method leaves
     * the request without a body.
     */
    private static void putRequestData(HttpRequestBase httpbase, String data,String method)  throws IOException{
        if(data != null) {
            if(HTTP_PUT.equals(method) || HTTP_POST.equals(method)) {
                byte[] datas = data.getBytes("utf-8");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(datas);
                datas = bos.toByteArray();
                ByteArrayEntity bae = new ByteArrayEntity(datas);
                bos.close();
                // The cast relies on httpbase having been built by initConnectionByHttpClient with
                // the same method string, which makes an HttpPut or HttpPost.
                if (HTTP_PUT.equals(method)) {
                    HttpPut put = (HttpPut) httpbase;
                    put.setEntity(bae);
                } else {
                    HttpPost post = (HttpPost) httpbase;
                    post.setEntity(bae);
                }
            }
        }
    }

    /**
     * Writes data gzip-compressed as UTF-8 to the connection's output stream; the connection must
     * have been opened for output, as initConnection does for POST and PUT.
     */
    private static void writeRequestData(HttpURLConnection conn, String data) throws IOException {

        OutputStream stream = conn.getOutputStream();
        GZIPOutputStream bos = new GZIPOutputStream(stream);
        try {
            bos.write(data.getBytes("utf-8"));
            bos.flush();
        } finally {
            try {
                // Closing the gzip stream writes its trailer and also closes the stream beneath
                // it.
                bos.close();
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts each listed file as a multipart part named after the file's own name, and returns the
     * body as a string whatever the status code.
     */
    private static String writeMultipartFormData(String url, String[] files) throws IOException {
        // A null list throws MalformedURLException; an empty list sends a multipart body with no
        // parts.
        if(files == null )
            throw new MalformedURLException();

        BasicHttpContext localContext = new BasicHttpContext();

        MyHttpClient client = getNewHttpClient(getParams());

        HttpPost httpPost = new HttpPost(url);

        // Unlike initConnectionByHttpClient, the session cookie and account headers are sent
        // whatever the URL.
        if (com.lornevo.runtime.Runtime.getInstance().getSid() != null) {
            httpPost.setHeader("cookie", "aclsid=" + com.lornevo.runtime.Runtime.getInstance().getSid() + "; s=" + com.lornevo.runtime.Runtime.getInstance().getServer() + "; acldomain=" + com.lornevo.runtime.Runtime.getInstance().getAcldomain());
        }
        if (com.lornevo.runtime.Runtime.getInstance().getUserId() != null) {
            httpPost.setHeader("aclaccount", com.lornevo.runtime.Runtime.getInstance().getUserId());
        }
        if(com.lornevo.runtime.Runtime.getInstance().getTerminal() != null){
            httpPost.setHeader("aclterminal", com.lornevo.runtime.Runtime.getInstance().getTerminal());
        }
        if (com.lornevo.runtime.Runtime.getInstance().getCurLanguage() != null) {
            httpPost.setHeader("Accept-Language", com.lornevo.runtime.Runtime.getInstance().getCurLanguage());
        }

        MultipartEntity mEntity = new MultipartEntity(HttpMultipartMode.STRICT);

        for(String file: files) {
            File f = new File(file);

            mEntity.addPart(f.getName(), new FileBody(f));
        }

        httpPost.setEntity(mEntity);
        client.setRequest(httpPost);
        // A fresh BasicHttpContext per call keeps this exchange's context apart from other calls.
        HttpResponse response = client.execute(httpPost,localContext);
        HttpEntity entity = response.getEntity();
        if(entity != null) {
            InputStream stream = entity.getContent();
            byte[] datas = loadData(stream);
            String responseData = new String(datas);
            return responseData;
        }else
            throw new IOException("Response is null");
    }

    /**
     * 上传文件带有附加参数
     * @param url 请求地址
     * @param method 请求方法
     * @param textParts 文本参数
     * @param fileParts 文件参数，值为文件路径
     * @return 响应内容
     */
    private static String writeMultipartFormDataWithContent(String url,String method,  HashMap<String, String> textParts,
                                                            HashMap<String, String> fileParts) throws IOException, MException {
        // Only PUT and POST get the multipart body; DELETE and GET are sent with headers only. A
        // status other than 2xx throws, 503 as MException 4001, as in doRequestByHttpClient.
        BasicHttpContext localContext = new BasicHttpContext();
        // Client from getNewHttpClient with getParams timeouts; the finally block shuts its
        // connection manager down on every path.
        MyHttpClient client = getNewHttpClient(getParams());
        try {
            HttpRequestBase base = null;
            if (HTTP_DELETE.equalsIgnoreCase(method)) {
                base = new HttpDelete(url);
            } else if (HTTP_PUT.equals(method)) {
                base = new HttpPut(url);
            } else if (HTTP_GET.equals(method)) {
                base = new HttpGet(url);
            } else if (HTTP_POST.equals(method)) {
                base = new HttpPost(url);
            } else {
                // Methods in lower case other than DELETE end here.
                throw new IOException("Unsupport http method in this class " + method);
            }


            if (com.lornevo.runtime.Runtime.getInstance().getSid() != null) {
                base.setHeader("cookie", "aclsid=" + com.lornevo.runtime.Runtime.getInstance().getSid() + "; s=" + com.lornevo.runtime.Runtime.getInstance().getServer() + "; acldomain=" + com.lornevo.runtime.Runtime.getInstance().getAcldomain());
            }
            if (com.lornevo.runtime.Runtime.getInstance().getUserId() != null) {
                base.setHeader("aclaccount", com.lornevo.runtime.Runtime.getInstance().getUserId());
            }
            if (com.lornevo.runtime.Runtime.getInstance().getTerminal() != null) {
                base.setHeader("aclterminal", com.lornevo.runtime.Runtime.getInstance().getTerminal());
            }
            if (com.lornevo.runtime.Runtime.getInstance().getCurLanguage() != null) {
                base.setHeader("Accept-Language", com.lornevo.runtime.Runtime.getInstance().getCurLanguage());
            }

            MultipartEntity mEntity = new MultipartEntity(HttpMultipartMode.STRICT);
            if (textParts != null && textParts.size() > 0) {
                Iterator<Map.Entry<String, String>> it = textParts.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    // Entries with a null key are skipped; each value is sent as a UTF-8 string
                    // part with the type "json/application".
                    if (key != null) {
                        mEntity.addPart(key, new StringBody(entry.getValue(), "json/application", Charset.forName("utf8")));
                    }
                }
            }
            if (fileParts != null && fileParts.size() > 0) {
                Iterator<Map.Entry<String, String>> it = fileParts.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Each value is a file path; the part takes the map key as its name, and the
                    // file is read only while the body is written.
                    File f = new File(entry.getValue());

                    mEntity.addPart(entry.getKey(), new FileBody(f));
                }
            }

            // Only HttpPut and HttpPost can carry an entity, so GET and DELETE fall through
            // without the multipart body.
            if (HTTP_PUT.equals(method)) {
                HttpPut put = (HttpPut) base;
                put.setEntity(mEntity);
            } else if (base instanceof HttpPost) {
                HttpPost post = (HttpPost) base;
                post.setEntity(mEntity);
            }
            client.setRequest(base);
            HttpResponse response = client.execute(base, localContext);
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 503) {
                throw new MException(4001, "Server unavailable 503");
            } else if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("httpCode is " + responseCode);
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream stream = entity.getContent();
                byte[] datas = loadData(stream);
                String responseData = new String(datas);
                return responseData;
            } else
                throw new IOException("Response is null");
        }catch(IOException e){
            throw new IOException(e.getMessage());
        }catch(RuntimeException ex){
            throw new IOException(ex.getMessage());
        }catch(Throwable e1){
            // Any other Throwable whose message contains "503" also becomes MException 4001.
            if(e1.getMessage() != null && e1.getMessage().contains("503")){
                throw new MException(4001,e1.getMessage());
            }
            throw new IOException(e1.getMessage());
        }finally{
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns the 2xx body of an HttpURLConnection, gunzipped when checkZipped says so and decoded
     * with the charset from Content-Type, or the platform default when none is given.
     */
    private static String readResponseData(HttpURLConnection conn) throws IOException {
        InputStream stream = null;
        try {
            int responseCode = conn.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                stream = conn.getInputStream();
                if (checkZipped(conn))
                    stream = new GZIPInputStream(stream);
                byte[] datas = loadData(stream);
                // A Content-Type of "application/json;charset=utf-8" gives "utf-8" here.
                String charset = getCharset(conn);
                String responseData = null;
                if (charset == null)
                    responseData = new String(datas);
                else
                    responseData = new String(datas, charset);

                System.out.println("com.lornevo>>>>>>>>>Response data:" + responseData);
                return responseData;

            } else {
                throw new IOException("Response code is " + responseCode);
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //设置自定义的头信息
    private static void setCustomHeader(HttpURLConnection conn,String url){

        // The cookie is left off only for the authorisation-code callback URL, not for every
        // /oauth/ URL as in initConnectionByHttpClient.
        if (com.lornevo.runtime.Runtime.getInstance().getSid() != null) {
            if(!url.contains("/oauth/client/authorized?code"))
                conn.setRequestProperty("cookie", "aclsid=" + com.lornevo.runtime.Runtime.getInstance().getSid() + "; s=" + com.lornevo.runtime.Runtime.getInstance().getServer() + "; acldomain=" + com.lornevo.runtime.Runtime.getInstance().getAcldomain());
        }
        com.lornevo.runtime.Runtime.getInstance().getUserId();
        conn.setRequestProperty("aclaccount",
                com.lornevo.runtime.Runtime.getInstance().getUserId());
        if(com.lornevo.runtime.Runtime.getInstance().getTerminal() != null){
            conn.setRequestProperty("aclterminal",
                    com.lornevo.runtime.Runtime.getInstance().getTerminal());
        }
        if (com.lornevo.runtime.Runtime.getInstance().getCurLanguage() != null) {
            conn.setRequestProperty("Accept-Language",
                    com.lornevo.runtime.Runtime.getInstance().getCurLanguage());
        }
    }

    /**
     * True for any Content-Encoding containing "zip", such as "gzip"; false when the header is
     * absent.
     */
    private static boolean checkZipped(HttpURLConnection conn) {

        String value = conn.getHeaderField("Content-Encoding");
        if (value == null)
            return false;
        return value.contains("zip");
    }

    private static String getCharset(HttpURLConnection conn) {
        String content = conn.getHeaderField("Content-Type");
        if (content == null)
            return null;
        // Takes everything after the last "charset=", so "text/html; charset=GBK" yields "GBK".
        if (content.contains("charset=")) {
            content = content.substring(content
                    .lastIndexOf("charset=") + "charset=".length());
            return content;
        } else {
            return null;
        }
    }


    /**
     * Reads to end of stream and keeps the whole body in memory; zero-byte reads are skipped
     * rather than ending the loop.
     */
    private static byte[] loadData(InputStream stream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFF_SIZE];
        while (true) {
            int count = stream.read(buffer);
            if (count == -1)
                break;
            if (count > 0)
                bos.write(buffer, 0, count);
        }
        return bos.toByteArray();
    }

    /**
     * Reads to end of stream the same way as the one-argument overload, holding the whole body in
     * memory.
     */
    private static byte[] loadData(InputStream stream,Long length) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFF_SIZE];
        while (true) {
            int count = stream.read(buffer);
            if (count == -1)
                break;
            if (count > 0) {
                bos.write(buffer, 0, count);
            }
        }
        return bos.toByteArray();
    }

    /**
     * Scales the retry budget to the size of the file at the given path, never going below
     * RETRY_TIME.
     */
    public static long getRetrytime(String url){
        long time = RETRY_TIME;
        try{
            File file = new File(url);
            // 按文件大小估算重试时间，不低于默认重试时间
            long t = 30 * 60 * file.length() / (10 * 1024);
            if(t > time){
                return t;
            }
        }catch(Throwable ex){
            ex.printStackTrace();
        }

        return time;
    }
}
