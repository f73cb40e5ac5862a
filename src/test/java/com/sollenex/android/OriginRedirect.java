package com.sollenex.android;

import com.sollenex.android.foundation.http.HttpService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Test helper: the app's HTTP service with the requests to an absolute URL of one origin (such as
 * CommunityHttpApi.searchAll's https://api.forum-app.example) sent to a test's MockWebServer
 * (its URL without the trailing slash), path and query unchanged; every other request as it was.
 */
public final class OriginRedirect {

    private OriginRedirect() {
    }

    public static HttpService to(HttpService service, String origin, String serverUrl) {
        return (HttpService) Proxy.newProxyInstance(HttpService.class.getClassLoader(), new Class<?>[] {HttpService.class},
                (proxy, method, args) -> {
                    if (args != null && args.length > 0 && args[0] instanceof String && ((String) args[0]).startsWith(origin + "/")) {
                        args[0] = serverUrl + ((String) args[0]).substring(origin.length());
                    }
                    try {
                        return method.invoke(service, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
