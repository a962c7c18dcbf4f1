// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (xUtils is not served):
// the result of a request (the body text of send, the file of download).
package com.lidroid.xutils.http;

/**
 * Keeps only the result, unlike xUtils, whose ResponseInfo also carries the response's status
 * code.
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
