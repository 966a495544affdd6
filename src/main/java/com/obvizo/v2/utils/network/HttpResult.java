/*
 * Holds the outcome of one request: status code, response headers, an unread body stream and the
 * Last-Modified time in seconds. The code and the timestamp stay -1 until they are set.
 */
package com.obvizo.v2.utils.network;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpResult {

    private int httpCode = -1;

    private Map<String, List<String>> headers;

    private InputStream downloadStream;

    private long lastModifiedTimestamp = -1;

    /**
     * Checks the first decimal digit, so 204 passes while 301 and the unset -1 do not.
     */
    public boolean is2XX() {
        return String.valueOf(httpCode).startsWith("2");
    }

    public boolean is404() {
        return httpCode == 404;
    }

    public int getHTTPCode() {
        return httpCode;
    }

    public void setHTTPCode(int pStatusCode) {
        httpCode = pStatusCode;
    }

    public void setHeaders(Map<String, List<String>> pHeaders) {
        this.headers = pHeaders;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public void setLastModifiedTimestamp(long pLastModifiedTimestamp) {
        this.lastModifiedTimestamp = pLastModifiedTimestamp;
    }

    public InputStream getDownloadStream() {
        return downloadStream;
    }

    public void setDownloadStream(InputStream pDownloadStream) {
        this.downloadStream = pDownloadStream;
    }

}
