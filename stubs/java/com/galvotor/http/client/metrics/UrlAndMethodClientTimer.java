// Stand-in for the outside HTTP client library's per URL and method request timer.
package com.galvotor.http.client.metrics;

import com.codahale.metrics.Timer;

public class UrlAndMethodClientTimer extends Timer {
    private final String url;
    private final String method;

    public UrlAndMethodClientTimer(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
