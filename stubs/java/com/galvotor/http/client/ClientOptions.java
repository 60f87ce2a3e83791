// Stand-in for the outside HTTP client library's ClientOptions (not served by any registry here):
// only the settings its callers use.
package com.galvotor.http.client;

import com.codahale.metrics.MetricRegistry;

import javax.net.ssl.SSLContext;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClientOptions {
    private String sslCaCert;
    private SSLContext sslContext;
    private int socketTimeoutMilliseconds = 60000;
    private int connectTimeoutMilliseconds = 10000;
    private int maxConnectionsPerRoute = 20;
    private int maxConnectionsTotal = 20;
    private MetricRegistry metricRegistry;
}
