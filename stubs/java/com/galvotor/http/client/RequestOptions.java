// Stand-in for the outside HTTP client library's RequestOptions: URI, headers and an optional body.
package com.galvotor.http.client;

import java.net.URI;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestOptions {
    private final URI uri;
    private Map<String, String> headers = Map.of();
    private String body;

    public RequestOptions(URI uri) {
        this.uri = uri;
    }
}
