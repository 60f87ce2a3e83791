// Stand-in for the outside HTTP client library's factory: a SyncHttpClient over java.net.http that
// uses the SSLContext and timeouts of the ClientOptions and times each URL and method in the
// options' MetricRegistry.
package com.galvotor.http.client;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.galvotor.http.client.metrics.UrlAndMethodClientTimer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public final class Sync {
    private Sync() {
    }

    public static SyncHttpClient createClient(ClientOptions options) {
        HttpClient.Builder builder = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(options.getConnectTimeoutMilliseconds()));
        if (options.getSslContext() != null) {
            builder.sslContext(options.getSslContext());
        }
        HttpClient client = builder.build();
        return new SyncHttpClient() {
            @Override
            public Response get(RequestOptions request) {
                return send(client, options, request, "GET", HttpRequest.BodyPublishers.noBody());
            }

            @Override
            public Response post(RequestOptions request) {
                return send(client, options, request, "POST", request.getBody() == null
                        ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(request.getBody()));
            }

            @Override
            public void close() {
                // The JDK 17 client has no close; its threads end once it is no longer referenced.
            }
        };
    }

    private static Response send(HttpClient client, ClientOptions options, RequestOptions request,
                                 String method, HttpRequest.BodyPublisher body) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(request.getUri())
                .timeout(Duration.ofMillis(options.getSocketTimeoutMilliseconds()))
                .method(method, body);
        request.getHeaders().forEach(builder::header);
        Timer.Context timing = timer(options.getMetricRegistry(), request.getUri(), method);
        try {
            HttpResponse<InputStream> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
            return new Response(response.statusCode(), response.body());
        } catch (IOException e) {
            throw new HttpClientException("Error sending " + method + " " + request.getUri(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new HttpClientException("Interrupted sending " + method + " " + request.getUri(), e);
        } finally {
            if (timing != null) {
                timing.stop();
            }
        }
    }

    private static Timer.Context timer(MetricRegistry registry, URI uri, String method) {
        if (registry == null) {
            return null;
        }
        String url = uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath();
        return registry.timer(MetricRegistry.name(UrlAndMethodClientTimer.class, url, method),
                () -> new UrlAndMethodClientTimer(url, method)).time();
    }
}
