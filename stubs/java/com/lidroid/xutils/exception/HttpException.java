/* Stand-in for xUtils (com.lidroid.xutils): a failed HTTP transfer. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
