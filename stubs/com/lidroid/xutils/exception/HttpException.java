// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (xUtils is not served):
// the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * Carries no exception code, unlike xUtils, whose HttpException also offers getExceptionCode().
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
