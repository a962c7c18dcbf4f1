// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (xUtils is not served):
// only the request method names the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only POST here, unlike xUtils, whose HttpMethod also has GET, PUT, DELETE and others.
         */
        POST
    }
}
