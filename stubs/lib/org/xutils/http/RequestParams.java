// Stand-in for the xUtils3 library (org.xutils), which no registry serves: the request settings this app uses.
package org.xutils.http;

import java.util.LinkedHashMap;

public class RequestParams {
    public String uri;
    public LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    public boolean asJsonContent = false;
    public String bodyContent = null;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public void setBodyContent(String content) {
        this.bodyContent = content;
    }
}
