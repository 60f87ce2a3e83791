// Stand-in for the outside HTTP client library's Response: the status and the body as a stream.
package com.galvotor.http.client;

import java.io.InputStream;

public class Response {
    private final int status;
    private final InputStream body;

    public Response(int status, InputStream body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public Object getBody() {
        return body;
    }
}
