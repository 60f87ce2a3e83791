// Stand-in for the outside HTTP client library's exception; the cause is the transport failure.
package com.galvotor.http.client;

public class HttpClientException extends RuntimeException {
    public HttpClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
