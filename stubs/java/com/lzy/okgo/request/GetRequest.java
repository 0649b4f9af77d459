// Stand-in for okgo (com.lzy.okgo.request) GetRequest: a GET address with the headers and query
// parameters to send with it.
package com.lzy.okgo.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetRequest<T> {

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public GetRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
