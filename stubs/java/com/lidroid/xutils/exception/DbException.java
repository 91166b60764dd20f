/* Stand-in for xUtils (com.lidroid.xutils): the error of a download-list database operation. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
