/*
 * Plain holder for one HTTP exchange: status, length, streams, or the thrown exception.
 */
package com.ralvalix.d.http;

import java.io.InputStream;

public class HttpResult {
    public int statusCode;
    public long contentLength;
    public InputStream inputStream;
    public InputStream errorStream;
    public Exception exception;
}
