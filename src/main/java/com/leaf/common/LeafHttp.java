/*
 * Blocking HTTP helpers for GET, form POST and multipart upload, with async wrappers that run each
 * call on a new thread and deliver the response string on the main looper. Every request first
 * runs its URL through a process-wide cache that maps a host to a backup base URL. When a request
 * still fails after its retries and a manual DNS URL is given, that URL is fetched, a valid reply
 * is cached for 30 minutes, and the request is repeated against the rewritten URL. Text requests
 * report final failure with the HTTP_RESP_ERROR sentinel instead of throwing. A file download with
 * an async wrapper and certificate fingerprint helpers complete the class.
 */
package com.leaf.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class LeafHttp {


    private final static String TAG = "SSLVerifier";
    /**
     * Returned by the request and upload methods once every attempt has failed. Callers must
     * compare against it, since a server could also send "-99" as a body.
     */
    public final static String HTTP_RESP_ERROR = "-99";
    public static String check_cert;


    /**
     * One cached backup base URL and the epoch second at which it stops being valid. An entry
     * counts as expired once expireEpochSecs is less than or equal to the current epoch second.
     */
    public static class BackupURL {
        public String url;
        public long expireEpochSecs;
        public BackupURL(final String u, final long exps){
            url = u;
            expireEpochSecs = exps;
        }
    }

    /**
     * Keyed by host name. It stays null until the first backup URL is stored. It is read and
     * pruned in the static synchronized getBackupUrl and written inside synchronized
     * (LeafHttp.class), so both use the same class monitor.
     */
    private static LinkedHashMap<String, BackupURL> _BACKUP_URL_CACHE = null;

    /**
     * Drops every expired entry on each call, not just the one asked for, then returns the backup
     * URL for key, or null when the cache is empty or has no such key.
     */
    public static synchronized String getBackupUrl(final String key){
        if (_BACKUP_URL_CACHE == null){
            return null;
        }
        //remove expired
        ArrayList<String> expiredList = new ArrayList<>();
        if (_BACKUP_URL_CACHE != null){
            for (Map.Entry<String, BackupURL> e : _BACKUP_URL_CACHE.entrySet()) {
                if (e.getValue().expireEpochSecs <= LeafUtility.getEpochSeconds()){
                    LeafUtility.log("remove expired cache backup url for key = "+e.getKey());
                    expiredList.add(e.getKey());
                }
            }
        }
        // Removal is done after the loop because removing while iterating entrySet would throw
        // ConcurrentModificationException.
        if (expiredList.size() > 0){
            for (int i=0; i<expiredList.size(); i++){
                _BACKUP_URL_CACHE.remove(expiredList.get(i));
            }
        }


        if (_BACKUP_URL_CACHE == null || _BACKUP_URL_CACHE.size() <= 0){
            return null;
        }

        if (_BACKUP_URL_CACHE.containsKey(key)){
            return _BACKUP_URL_CACHE.get(key).url;
        }
        return null;
    }

    public static String replaceWithCachedBackupUrlIfHas(String url){
        try {
            String domain = (new URL(url)).getHost();
            String backupUrl = getBackupUrl(domain);
            if (backupUrl != null){
                // String.replace swaps every occurrence of the prefix, not just the leading one.
                // Both schemes are tried because the backup base carries its own scheme.
                url = url.replace("https://"+domain+"/", backupUrl).replace("http://"+domain+"/", backupUrl);
                LeafUtility.log("url previously recorded as down.. Reuse cached url = "+url);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }



    /**
     * Returns url rewritten onto a backup base, or null if none could be found. A cached entry
     * wins. Otherwise manualDnsUrl is fetched, and that fetch itself goes through _sendHttpRequest
     * with up to three attempts and no backup of its own.
     */
    public static String tryGetAndReplaceWithBackupUrlIfHas(final Context ctx, String url, final String manualDnsUrl){
        try {
            String domain = (new URL(url)).getHost();

            String useBackupUrl = "";

            String cachedBackupUrl = getBackupUrl(domain);
            if (cachedBackupUrl != null){
                LeafUtility.log("Reuse cached Backup Url="+cachedBackupUrl);
                useBackupUrl = cachedBackupUrl;
            } else {
                LeafUtility.log("Try to get backup url from "+manualDnsUrl);
                String manualDnsUrlResp = LeafHttp.get(ctx, manualDnsUrl, null, 0, true);

                // Only a reply that starts with an http or https scheme and ends with "/" is
                // accepted. This rejects the "-99" error sentinel and keeps the prefix replace
                // producing well-formed URLs.
                if (manualDnsUrlResp != null && manualDnsUrlResp.length() > 0 && (manualDnsUrlResp.startsWith("http://") || manualDnsUrlResp.startsWith("https://")) && manualDnsUrlResp.endsWith("/")){

                    // 30*60 gives a lifetime of 1800 seconds.
                    long expireEpochSecs = LeafUtility.getEpochSeconds()+30*60;
                    LeafUtility.log("Got new Backup Url="+manualDnsUrlResp+" ; will expire at "+expireEpochSecs);

                    BackupURL bu = new BackupURL(manualDnsUrlResp, expireEpochSecs);

                    synchronized (LeafHttp.class) {
                        if (_BACKUP_URL_CACHE == null){
                            _BACKUP_URL_CACHE = new LinkedHashMap<>();
                        }
                        _BACKUP_URL_CACHE.put(domain, bu);
                    }

                    useBackupUrl = manualDnsUrlResp;
                }
            }

            if (useBackupUrl != null && useBackupUrl.length() > 0){
                String newUrlString = url.replace("https://"+domain+"/", useBackupUrl)
                        .replace("http://"+domain+"/", useBackupUrl);

                LeafUtility.log("useBackupUrl="+useBackupUrl+" ; url="+url+" ; newurl="+newUrlString);

                return newUrlString;
            }


        } catch (Exception e){
            e.printStackTrace();
        }
        LeafUtility.log("no manual dns url");
        return null;
    }








    /**
     * The short overloads default nthtry to 0 and writelog to true. Only the overloads that take
     * manualDnsUrl can fall back to a backup URL.
     */
    public static String post(final Context ctx, String urlString, String dataPayload){ return post(ctx, urlString, dataPayload, 0, true); }
    public static String post(final Context ctx, String urlString, String dataPayload, boolean writelog){ return post(ctx, urlString, dataPayload, 0, writelog); }
    /**
     * Passing nthtry 99 gives a single attempt with no retry and no backup lookup, which is how
     * postAsyncOnce and getAsyncOnce work.
     */
    public static String post(final Context ctx, String urlString, String dataPayload, int nthtry, boolean writelog){
        return _sendHttpRequest(ctx, "POST", urlString, null, dataPayload, nthtry, writelog);
    }
    public static String post(final Context ctx, String urlString, String manualDnsUrl, String dataPayload, int nthtry, boolean writelog){
        return _sendHttpRequest(ctx, "POST", urlString, manualDnsUrl, dataPayload, nthtry, writelog);
    }

    public static String get(final Context ctx, String urlString){  return get(ctx, urlString, 0, true); }
    public static String get(final Context ctx, String urlString, boolean writelog){  return get(ctx, urlString, 0, writelog); }
    public static String get(final Context ctx, String urlString, int nthtry, boolean writelog){
        return _sendHttpRequest(ctx, "GET", urlString, null, "", nthtry, writelog);
    }
    public static String get(final Context ctx, String urlString, String manualDnsUrl, int nthtry, boolean writelog){
        return _sendHttpRequest(ctx, "GET", urlString, manualDnsUrl, "", nthtry, writelog);
    }



    /**
     * Sends one request and returns the body with line breaks removed, since readLine strips them
     * and the lines are appended directly. Any exception, including an error status that makes
     * getInputStream throw, leads to a retry. Retries are made by recursion with nthtry+1.
     */
    private static String _sendHttpRequest(final Context ctx, String requestMethod, String urlString, String manualDnsUrl, String dataPayload, int nthtry, boolean writelog){
        String strOutput = "";
        HttpURLConnection httpConn = null;
        InputStream in = null;

        if (dataPayload == null){
            dataPayload = "";
        }


        try {

            // The cached backup is applied before the first attempt, so once a host has been
            // marked down, later requests go to the backup until the entry expires.
            urlString = LeafHttp.replaceWithCachedBackupUrlIfHas(urlString);


            if (writelog) LeafUtility.log(requestMethod + "() nthtry=" + nthtry + " ; url=" + urlString);

            URL url = new URL(urlString);
            httpConn = (HttpURLConnection) url.openConnection();

            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setChunkedStreamingMode(1024);
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpConn.setRequestProperty("Accept-Charset", "UTF-8");
            httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.3) Gecko/20100401");
            httpConn.setRequestProperty("Accept", "*/*");


            httpConn.setRequestMethod(requestMethod);
            OutputStreamWriter postWriter = null;
            // Only POST sends the payload as the body, so the payload of a GET is ignored.
            if (requestMethod.equals("POST")) {
                httpConn.setDoOutput(true);
                postWriter = new OutputStreamWriter(httpConn.getOutputStream());
                postWriter.write(dataPayload);
                postWriter.close();
            } else {
                httpConn.setDoOutput(false);
            }

            in = httpConn.getInputStream();
            BufferedReader httpInputReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            for (String line; (line = httpInputReader.readLine()) != null; ) {
                total.append(line);
            }
            strOutput = total.toString();
            if (strOutput == null) {
                strOutput = "";
            }


            if (postWriter != null) {
                postWriter.close();
            }
            httpInputReader.close();

            if (writelog) {
                String tmpLog = "";
                tmpLog += strOutput;
                LeafUtility.log(requestMethod + "() " + urlString + " ; output=" + tmpLog);
            }

            return strOutput;

        } catch (Exception ex) {

            // nthtry 0 and 1 each retry, so a fresh request makes up to three attempts. Each retry
            // reuses urlString, which has already been rewritten.
            if (nthtry < 2){
                return _sendHttpRequest(ctx, requestMethod, urlString, manualDnsUrl, dataPayload, nthtry+1, writelog);
            }

            // 99 marks a request already sent to a backup url
            if (nthtry != 99 && manualDnsUrl != null && manualDnsUrl.length() > 0){
                String newUrlString = tryGetAndReplaceWithBackupUrlIfHas(ctx, urlString, manualDnsUrl);
                if (newUrlString != null){
                    LeafUtility.log("retrying backup url..");
                    return _sendHttpRequest(ctx, requestMethod, newUrlString, null, dataPayload, 99, writelog);
                }
            }

            ex.printStackTrace();

            return LeafHttp.HTTP_RESP_ERROR;

        } finally {
            // The finally block runs after any recursive retry has returned. Each call closes only
            // its own stream and connection.
            if (in != null){
                try {
                    in.close();
                } catch (Exception e){}
            }
            if (httpConn != null){
                httpConn.disconnect();
            }
        }
    }




    /**
     * Callback that receives the response string on the main thread. It gets HTTP_RESP_ERROR on
     * failure.
     */
    public interface PostResponse { void processResponse(String responseString); }
    public static void postAsync(Context ctx, final String urlString, final String dataPayload, final PostResponse resp){
        postAsync(ctx, urlString, dataPayload, resp, true);
    }
    public static void postAsync(final Context ctx, final String urlString, final String dataPayload, final PostResponse resp, final boolean writelog){
        postAsync(ctx, urlString, dataPayload, resp, 0, writelog);
    }
    public static void postAsyncOnce(final Context ctx, final String urlString, final String dataPayload, final PostResponse resp, final boolean writelog){
        postAsync(ctx, urlString, dataPayload, resp, 99, writelog);
    }

    /**
     * Runs post on a new thread and posts the result to the main looper. A null resp still sends
     * the request but drops the result. Exceptions thrown by the callback are caught and printed.
     */
    public static void postAsync(final Context ctx, final String urlString, final String dataPayload, final PostResponse resp, final int nthtry, final boolean writelog){
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String returnString = LeafHttp.post(ctx, urlString, dataPayload, nthtry, writelog);

                    if (resp != null){
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    resp.processResponse(returnString);
                                } catch (Exception err){
                                    err.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        })).start();
    }






    //request
    public static void getAsync(Context ctx, final String urlString, final PostResponse resp){
        getAsync(ctx, urlString, resp, true);
    }
    public static void getAsync(final Context ctx, final String urlString, final PostResponse resp, final boolean writelog){
        getAsync(ctx, urlString, resp, 0, writelog);
    }
    public static void getAsyncOnce(final Context ctx, final String urlString, final PostResponse resp, final boolean writelog){
        getAsync(ctx, urlString, resp, 99, writelog);
    }

    /**
     * GET counterpart of postAsync, with the same threading, callback and retry rules.
     */
    public static void getAsync(final Context ctx, final String urlString, final PostResponse resp, final int nthtry, final boolean writelog){
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String returnString = LeafHttp.get(ctx, urlString, nthtry, writelog);

                    if (resp != null){
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    resp.processResponse(returnString);
                                } catch (Exception err){
                                    err.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        })).start();
    }













    /**
     * One file part of a multipart upload. key is the form field name and mime its content type;
     * the part's file name comes from the File.
     */
    public static class UploadFileInfo {
        public String key;
        public String mime;
        public File file;
        public UploadFileInfo(File f, String k, String m){
            key = k;
            mime = m;
            file = f;
        }
    }

    public static String uploadFile(Context ctx, final String urlString, final HashMap<String, String> hashmap, final ArrayList<UploadFileInfo> filesArray){
        return uploadFile(ctx, urlString, hashmap, filesArray, 0, true);
    }

    public static String uploadFile(Context ctx, final String urlString, final HashMap<String, String> hashmap, final ArrayList<UploadFileInfo> filesArray, final int nthtry, final boolean writelog){
        return uploadFile(ctx, urlString, null, hashmap, filesArray, nthtry, writelog);
    }

    /**
     * Posts hashmap as UTF-8 text parts and each file as a part under its key. An error status
     * does not throw, so it is returned like any body. Only exceptions lead to a retry.
     */
    public static String uploadFile(final Context ctx, String urlString, String manualDnsUrl, HashMap<String, String> hashmap, final ArrayList<UploadFileInfo> filesArray, final int nthtry, final boolean writelog){


        if (hashmap == null){
            hashmap = new HashMap<>();
        }

        String moiurl = LeafHttp.replaceWithCachedBackupUrlIfHas(urlString);

        LeafUtility.log("moiurl = "+moiurl);


        if (writelog){
            LeafUtility.log("url = "+moiurl);
        }

        // A new client is built for each attempt, and its connection manager is shut down on both
        // the success and failure paths.
        HttpClient client = HttpClientBuilder.create().build();


        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.forName("UTF-8"));

        for(Map.Entry<String, String> entry : hashmap.entrySet()){
            builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", MIME.UTF8_CHARSET));
        }

        if (filesArray != null && filesArray.size() > 0){

            for (int i=0; i<filesArray.size(); i++){
                FileBody fileBody = new FileBody(filesArray.get(i).file, filesArray.get(i).file.getName(), filesArray.get(i).mime, "utf-8");
                builder.addPart(filesArray.get(i).key, fileBody);
            }

        }

        final HttpEntity entity = builder.build();

        HttpPost post = new HttpPost(moiurl);
        post.setEntity(entity);

        try {

            HttpResponse response = client.execute(post);
            final HttpEntity responseEntity = response.getEntity();
            String responseString = EntityUtils.toString(responseEntity);
            client.getConnectionManager().shutdown();

            if (writelog){
                LeafUtility.log(moiurl + " ; output=" + responseString);
            }

            return responseString == null ? "" : responseString;

        } catch (Exception e) {

            client.getConnectionManager().shutdown();

            if (nthtry < 2){
                // Retries reuse moiurl, which is already rewritten, and rebuild the whole
                // multipart entity, so the files are read again on each attempt.
                return uploadFile(ctx, moiurl, manualDnsUrl, hashmap, filesArray, nthtry+1, writelog);
            }

            if (manualDnsUrl != null && manualDnsUrl.length() > 0){
                String newUrlString = tryGetAndReplaceWithBackupUrlIfHas(ctx, moiurl, manualDnsUrl);
                if (newUrlString != null){
                    LeafUtility.log("retrying backup url....");
                    // Unlike _sendHttpRequest, the backup attempt starts again at nthtry 0. It can
                    // therefore make up to three attempts, but with a null manualDnsUrl it cannot
                    // fall back any further.
                    return uploadFile(ctx, newUrlString, null, hashmap, filesArray, 0, writelog);
                }
            }


            e.printStackTrace();
            return LeafHttp.HTTP_RESP_ERROR;
        }
    }


    /**
     * ctx must be a Context, or null, because it is cast inside the worker thread. The response
     * callback runs on the main looper first, and completeRunnable runs afterwards even if that
     * callback throws.
     */
    public static void uploadFileAsync(
            final Object ctx,
            final String urlString,
            final HashMap<String, String> params,
            final ArrayList<UploadFileInfo> fileinfos,
            final PostResponse postresp,
            final Runnable completeRunnable){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final String output = LeafHttp.uploadFile((Context) ctx, urlString, params, fileinfos);

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {

                        if (postresp != null){
                            try {
                                postresp.processResponse(output);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        if (completeRunnable != null){
                            completeRunnable.run();
                        }
                    }
                });
            }
        }).start();

    }

















    /**
     * Returns true only when a non-empty body has been written to file. The parent directories are
     * created first.
     */
    public static boolean downloadFile(String theurl, final File file){

        try {
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()){
                parentFile.mkdirs();
            }

            theurl = LeafHttp.replaceWithCachedBackupUrlIfHas(theurl);

            URL u = new URL(theurl);

            LeafUtility.log("downloadFile() download url:"+u+" ; to file name:"+file.getName());

            URLConnection c = u.openConnection();
            InputStream in = c.getInputStream();
            BufferedInputStream inputStream = new BufferedInputStream(in);
            // 50 is only the starting capacity; the buffer grows as each byte is appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);

            int current = 0;
            try {
                while((current = inputStream.read()) != -1){
                    baf.append((byte) current);
                }
            } finally {
                inputStream.close();
            }

            /* Write the downloaded bytes to the file. */
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }

            // A zero-length result is deleted and reported as a failure.
            if (file.exists() && file.length() == 0){
                file.delete();

                LeafUtility.log("downloadFile() file size zero, delete");

                return false;
            }

        } catch (Exception e){


            LeafUtility.log("downloadFile() error. Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT+" ; e="+e.toString());
            e.printStackTrace();
            return false;
        }

        return true;
    }



    /**
     * runBefore runs synchronously on the caller's thread before the worker starts. If tofile
     * already exists, no download is made and the success path is taken. Whichever runnable is
     * chosen is posted to the main looper.
     */
    public static void downloadFileAsync(
            final Object ctx,
            final String url,
            final File tofile,
            final Runnable runBefore,
            final Runnable runIfSuccess,
            final Runnable runIfError
    ){

        if (runBefore != null){
            runBefore.run();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean result = true;
                if (tofile.exists() == false){
                    result = LeafHttp.downloadFile(url, tofile);
                }

                Handler handler = new Handler(Looper.getMainLooper());

                if (result){
                    handler.post(runIfSuccess);
                } else {
                    handler.post(runIfError);
                }
            }
        }).start();
    }













    /**
     * Compute SHA256 fingerprint for server certificate
     *
     * @param c X509Certificate object
     *
     * @return SHA256 fingerprint
     * @throws Exception when can't get certificate encoded formats
     */
    private static String computeSHA256Fingerprint( X509Certificate c )
            throws Exception
    {
        // Hashes the certificate's DER encoding, so the result is always 64 hex characters for the
        // 32-byte SHA-256 digest.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return byteArrayToHexString(md.digest(c.getEncoded()));
    }

    /**
     * Convert byteArray into readable Hex String
     *
     * @param b byte array
     *
     * @return Readable HexString
     */
    private static String byteArrayToHexString( byte[] b )
    {
        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            // Formatting a Byte with %X adds 256 to negative values, so the byte -1 becomes "FF".
            // The digits are uppercase with no separators.
            sb.append(String.format("%02X", aB));
        }
        return sb.toString();
    }
}
