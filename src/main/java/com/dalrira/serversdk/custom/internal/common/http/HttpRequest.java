/*
 * GET request description built through the nested builder. The request takes the builder's header
 * map itself, so headers added to the builder after build() also appear in that request.
 */
package com.dalrira.serversdk.custom.internal.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request: its url and headers.
 */
public class HttpRequest {
    final String url;
    final Map<String, String> headers;

    private HttpRequest(HttpRequestBuilder builder) {
        this.url = builder.url;
        this.headers = builder.headers;
    }

    public static class HttpRequestBuilder {
        private final String url;
        /**
         * LinkedHashMap keeps headers in the order they were added; putting a name again replaces
         * its earlier value but keeps its place.
         */
        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        public HttpRequestBuilder(String url) {
            this.url = url;
        }

        public HttpRequestBuilder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
