// Stand-in for the xUtils3 library (org.xutils), which no registry serves: a non-2xx HTTP status.
package org.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {
    private final int code;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
