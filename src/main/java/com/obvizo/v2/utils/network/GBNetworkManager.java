/*
 * Sends GET, form-encoded POST and multipart file-upload requests with HttpURLConnection through a
 * lazily created singleton, and returns each outcome as an HttpResult instead of throwing. Each
 * initial URL passes through GBApplication.getBackendUrl and gets a 5-second connect timeout, a
 * read timeout that defaults to 7 seconds, an Accept-Charset header and a GBPlatform header
 * carrying the app version code. Status codes below 400 give the input stream, the headers and any
 * Last-Modified time; higher codes give the error stream. Failures are logged and the method
 * returns whatever the HttpResult held so far, with code -1 if no response was read.
 */
package com.obvizo.v2.utils.network;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class GBNetworkManager extends GBAbstractNetworkManager {

    private static GBNetworkManager     instance;

    private static final String         TAG                 = GBNetworkManager.class.getSimpleName();

    public static synchronized GBNetworkManager instance() {
        if (GBNetworkManager.instance == null) {
            GBNetworkManager.instance = new GBNetworkManager();
        }
        return GBNetworkManager.instance;
    }

    /**
     * System.setProperty is process-wide, so this setting affects every HttpURLConnection in the
     * app.
     */
    private GBNetworkManager() {
        // Keep-alive is disabled for HttpURLConnection on Android 2.1 and lower
        if (!Utils.hasFroyo_API8()) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Must run before connect, because request properties can no longer be read once the
     * connection is open.
     */
    private static void logRequest(HttpURLConnection r) {
        StringBuilder requestInfos = new StringBuilder();
        requestInfos.append("[Request URL] ").append(r.getURL()).append("\n");
        for (String h : r.getRequestProperties().keySet()) {
            requestInfos.append("[Request header] ").append(h).append(": ").append(r.getRequestProperty(h)).append("\n");
        }
        requestInfos.append("[Request method] ").append(r.getRequestMethod()).append("\n");
        GBLog.v(TAG, requestInfos.toString());
    }

    /**
     * Used only for status codes below 400; logs each response header and the code at verbose
     * level.
     */
    private static void logResponse(HttpURLConnection r) throws IOException {
        StringBuilder responseInfos = new StringBuilder();
        for (String h : r.getHeaderFields().keySet()) {
            responseInfos.append("[Response header] ").append(h).append(": ").append(r.getHeaderField(h)).append("\n");
        }
        responseInfos.append("[Response code] ").append(r.getResponseCode()).append("\n");
        GBLog.v(TAG, responseInfos.toString());
    }

    /**
     * Error responses log only the status code, at error level.
     */
    private static void logErrorResponse(HttpURLConnection r) throws IOException {
        StringBuilder responseInfos = new StringBuilder();
        responseInfos.append("[Response code] ").append(r.getResponseCode()).append("\n");
        GBLog.e(TAG, responseInfos.toString());
    }

    /**
     * A timeout of -1 selects the 7-second read timeout.
     */
    public HttpResult get(final String pUrl, final Map<String, String> pParams) {
        return get(pUrl, pParams, -1);
    }

    /**
     * Null values become empty strings, and every value (but no key) is URL-encoded in UTF-8, then
     * appended as a query string. For example, {q: "a b", p: null} gives url?q=a+b&p=, with the
     * order following the map's iterator.
     */
    public HttpResult get(final String pUrl, final Map<String, String> pParams, int pTimeout) {
        HttpResult r = new HttpResult();
        String url = pUrl;
        GBLog.d(TAG, pUrl);
        try {
            if (pParams != null && !pParams.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = pParams.entrySet().iterator();
                StringBuilder bodyBuilder = new StringBuilder("?");
                while (iterator.hasNext()) {
                    Map.Entry<String, String> param = iterator.next();
                    String value;
                    if (param.getValue() != null)
                        value = param.getValue();
                    else
                        value = "";
                    value = URLEncoder.encode(value, "UTF-8");
                    bodyBuilder.append(param.getKey()).append('=').append(value);
                    if (iterator.hasNext()) {
                        bodyBuilder.append('&');
                    }
                }
                url = url.concat(bodyBuilder.toString());
            }

            HttpURLConnection conn = null;
            URL urlObject = new URL(GBApplication.getBackendUrl(url));
            conn = (HttpURLConnection) urlObject.openConnection();

            // pTimeout is in milliseconds; -1 means 7000.
            conn.setReadTimeout(pTimeout != -1 ? pTimeout : 7000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.setRequestProperty("Accept-Charset", "utf-8");
            try {
                // If the version code cannot be read, the error is logged and the request goes out
                // without this header.
                conn.setRequestProperty("GBPlatform", "Android/" + GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionCode);
            } catch (Exception e) {
                GBLog.e(TAG, "version code impossible to get", e);
            }

            logRequest(conn);

            conn.connect();

            // Boucle pour gérer les redirections une par une
            for (int i = 0; i < 3; ++i) {
                // Follows at most three redirects. Each 301, 302 or 303 opens a new GET to the
                // Location header, and any other status ends the loop. A redirected connection
                // gets the timeouts and Accept-Charset, but not GBPlatform, and its URL does not
                // go through getBackendUrl. If the fourth connection redirects again, that 3xx
                // response is returned as it is.
                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    break;
                } else if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    URL newUrl = new URL(conn.getHeaderField("Location"));
                    conn = (HttpURLConnection) newUrl.openConnection();

                    conn.setReadTimeout(pTimeout != -1 ? pTimeout : 7000);
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);

                    conn.setRequestProperty("Accept-Charset", "utf-8");

                    logRequest(conn);
                    conn.connect();
                } else {
                    break;
                }
            }

            try {
                r.setHTTPCode(conn.getResponseCode());
            } catch (IOException e) {
                r.setHTTPCode(conn.getResponseCode());
            }

            // Any code below 400 counts as success here, including a 3xx that was not followed.
            // The stream is handed over unread and unclosed.
            if (conn.getResponseCode() < 400) {
                logResponse(conn);
                r.setDownloadStream(conn.getInputStream());
                r.setHeaders(conn.getHeaderFields());
                String lastModified = conn.getHeaderField("Last-Modified");
                if (Utils.isStringValid(lastModified)) {
                    // Stored in seconds: a parsed time of 1500000000123 ms becomes 1500000000.
                    Date d = DateUtils.parseDate(lastModified);
                    r.setLastModifiedTimestamp(d.getTime() / 1000);
                }
            } else {
                logErrorResponse(conn);
                r.setDownloadStream(conn.getErrorStream());
            }

        } catch (InterruptedIOException e) {
            // Interrupted I/O, which includes socket read timeouts, is logged at info level rather
            // than as an error.
            GBLog.i(TAG, String.format("Request was interrupted (%s). Abort.", url));
        } catch (Exception e) {
            GBLog.e(TAG, "Error while performing GET", e);
        }
        return r;
    }

    public HttpResult post(final String pUrl, final Map<String, String> pParams) {
        return post(pUrl, pParams, -1);
    }

    /**
     * Defaults to URL-encoding the parameter values.
     */
    public HttpResult post(final String pUrl, final Map<String, String> pParams, int pTimeout) {
        return post(pUrl, pParams, pTimeout, true);
    }

    /**
     * Exécute une requête POST sans modifier l'URL demandée !
     * 
     * @param pUrl l'URL demandée
     * @return le résultat HTTP de la réponse
     */
    public HttpResult post(final String pUrl, final Map<String, String> pParams, int pTimeout, boolean isEncodeParams) {
        // Writes the parameters as a key=value&... body, with null values as empty strings. Values
        // are URL-encoded only when isEncodeParams is true, and keys never are. Unlike get, no
        // query string is added to the URL.
        HttpResult r = new HttpResult();
        GBLog.d(TAG, pUrl);
        try {

            HttpURLConnection conn = null;
            URL urlObject = new URL(GBApplication.getBackendUrl(pUrl));
            conn = (HttpURLConnection) urlObject.openConnection();

            conn.setReadTimeout(pTimeout == -1 ? 7000 : pTimeout);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Accept-Charset", "utf-8");
            try {
                conn.setRequestProperty("GBPlatform", "Android/" + GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionCode);
            } catch (Exception e) {
                GBLog.e(TAG, "version code impossible to get", e);
            }

            logRequest(conn);

            StringBuilder bodyBuilder = new StringBuilder();
            if (pParams != null && !pParams.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = pParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> param = iterator.next();
                    String value;
                    if (param.getValue() != null)
                        value = param.getValue();
                    else
                        value = "";

                    if (isEncodeParams)
                        value = URLEncoder.encode(value, "UTF-8");
                    bodyBuilder.append(param.getKey()).append('=').append(value);
                    if (iterator.hasNext()) {
                        bodyBuilder.append('&');
                    }
                }
            }

            GBLog.bigString(TAG, bodyBuilder);

            // Fixed-length mode sends a Content-Length header up front instead of chunking, so the
            // bytes written below must total exactly this length; with no parameters, the body is
            // empty and the length is 0.
            conn.setFixedLengthStreamingMode(bodyBuilder.toString().getBytes().length);
            OutputStream os = conn.getOutputStream();

            // Closing the writer and the stream completes the body; the response code is read only
            // after that.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(bodyBuilder.toString());
            writer.flush();
            writer.close();
            os.close();

            try {
                r.setHTTPCode(conn.getResponseCode());
            } catch (IOException e) {
                r.setHTTPCode(conn.getResponseCode());
            }

            if (conn.getResponseCode() < 400) {
                logResponse(conn);
                r.setDownloadStream(conn.getInputStream());
                r.setHeaders(conn.getHeaderFields());
                String lastModified = conn.getHeaderField("Last-Modified");
                if (Utils.isStringValid(lastModified)) {
                    Date d = DateUtils.parseDate(lastModified);
                    r.setLastModifiedTimestamp(d.getTime() / 1000);
                }
            } else {
                logErrorResponse(conn);
                r.setDownloadStream(conn.getErrorStream());
            }

        } catch (InterruptedIOException e) {
            GBLog.i(TAG, String.format("Request was interrupted (%s). Abort.", pUrl));
        } catch (Exception e) {
            GBLog.e(TAG, "Error while performing POST", e);
        }
        return r;
    }

    /**
     * Exécute une requête POST sans modifier l'URL demandée !
     * 
     * @param pUrl l'URL demandée
     * @return le résultat HTTP de la réponse
     */
    public HttpResult postWithGBFileToUpload(final String pUrl, final Map<String, String> pParams, int pTimeout, final String pParamNameInRequest, GBFileToUpload pFileToUpload) {
        // Defaults to URL-encoding the text fields.
        return postWithGBFileToUpload(pUrl, pParams, pTimeout, pParamNameInRequest, pFileToUpload, true);
    }

    /**
     * Exécute une requête POST sans modifier l'URL demandée !
     * 
     * @param pUrl l'URL demandée
     * @return le résultat HTTP de la réponse
     */
    public HttpResult postWithGBFileToUpload(final String pUrl, final Map<String, String> pParams, int pTimeout, final String pParamNameInRequest, GBFileToUpload pFileToUpload, boolean isEncodeParmas) {
        // Builds a multipart/form-data body: one text/plain part per parameter, then one binary
        // part named pParamNameInRequest holding the file, then the closing boundary. pParams is
        // iterated directly, so it must not be null; pass an empty map for a file-only upload. The
        // file's stream is closed after writing, so the same GBFileToUpload cannot be sent twice.
        HttpResult r = new HttpResult();
        GBLog.d(TAG, pUrl);

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary is the current time in hex followed by ten asterisks, and must match the
        // one declared in Content-Type.
        String boundary = Long.toHexString(System.currentTimeMillis()) + "**********";
        try {

            HttpURLConnection conn = null;
            URL urlObject = new URL(GBApplication.getBackendUrl(pUrl));
            conn = (HttpURLConnection) urlObject.openConnection();

            conn.setReadTimeout(pTimeout == -1 ? 7000 : pTimeout);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            try {
                conn.setRequestProperty("GBPlatform", "Android/" + GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionCode);
            } catch (Exception e) {
                GBLog.e(TAG, "version code impossible to get", e);
            }

            logRequest(conn);

            // Chunked mode streams the body in 1024-byte chunks, so the total size need not be
            // known in advance.
            conn.setChunkedStreamingMode(1024);
            OutputStream output = conn.getOutputStream();

            String charset = "utf-8";
            // Auto-flush applies only to println-style calls, so the explicit flush() calls below
            // are what push each header block out.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true);

            Iterator<Map.Entry<String, String>> iterator = pParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();

                // Each field part is --boundary, a Content-Disposition line with the field name, a
                // Content-Type line, a blank line, the value and a line end.
                writer.append(twoHyphens).append(boundary).append(lineEnd);
                writer.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(lineEnd);
                writer.append("Content-Type: text/plain; charset=").append(charset).append(lineEnd);

                String value;
                if (param.getValue() != null)
                    value = param.getValue();
                else
                    value = "";

                if (isEncodeParmas)
                    value = URLEncoder.encode(value, "UTF-8");

                writer.append(lineEnd).append(value).append(lineEnd).flush();
            }

            writer.append(twoHyphens).append(boundary).append(lineEnd);
            writer.append("Content-Disposition: form-data; name=\"").append(pParamNameInRequest).append("\"; filename=\"").append(pFileToUpload.getFileName()).append("\"").append(lineEnd);
            // The content type is guessed from the file name's extension.
            writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(pFileToUpload.getFileName())).append(lineEnd);
            writer.append("Content-Transfer-Encoding: binary").append(lineEnd);
            // This flush is required: the file bytes go straight to output, bypassing the writer,
            // so any header text still buffered in the writer would otherwise land after the file
            // data.
            writer.append(lineEnd).flush();

            pFileToUpload.writeDataToOutputStream(output);

            output.flush();
            // Ends the file part with a line break, then writes the final --boundary-- marker.
            writer.append(lineEnd).flush();

            writer.append(twoHyphens).append(boundary).append(twoHyphens).append(lineEnd).flush();
            try {
                r.setHTTPCode(conn.getResponseCode());
            } catch (IOException e) {
                r.setHTTPCode(conn.getResponseCode());
            }

            if (conn.getResponseCode() < 400) {
                logResponse(conn);
                r.setDownloadStream(conn.getInputStream());
                r.setHeaders(conn.getHeaderFields());
                String lastModified = conn.getHeaderField("Last-Modified");
                if (Utils.isStringValid(lastModified)) {
                    Date d = DateUtils.parseDate(lastModified);
                    r.setLastModifiedTimestamp(d.getTime() / 1000);
                }
            } else {
                logErrorResponse(conn);
                r.setDownloadStream(conn.getErrorStream());
            }

        } catch (InterruptedIOException e) {
            GBLog.i(TAG, String.format("Request was interrupted (%s). Abort.", pUrl));
        } catch (Exception e) {
            GBLog.e(TAG, "Error while performing GET", e);
        }
        return r;
    }
}
