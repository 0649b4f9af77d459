// Stand-in for okgo (com.lzy.okgo) OkGo: the entry point that creates HTTP requests.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }
}
