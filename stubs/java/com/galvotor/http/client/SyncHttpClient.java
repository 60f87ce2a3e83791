// Stand-in for the outside HTTP client library's synchronous client.
package com.galvotor.http.client;

import java.io.Closeable;

public interface SyncHttpClient extends Closeable {
    Response get(RequestOptions options);

    Response post(RequestOptions options);
}
