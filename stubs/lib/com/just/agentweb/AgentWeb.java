// Stand-in for the AgentWeb library (com.just.agentweb), which no registry serves: the builder chain
// MainActivity calls, over the platform WebView. Every loaded URL and evaluated script is logged (tag "AgentWeb").
package com.just.agentweb;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

public class AgentWeb {
    public WebView webView;
    private final JsAccessEntrace jsAccessEntrace = new JsAccessEntrace();

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    //设置 WebSettings
    public AgentWeb ready() {
        webView.getSettings().setJavaScriptEnabled(true);
        return this;
    }

    public AgentWeb go(String url) {
        Log.i("AgentWeb", "loadUrl: " + url);
        webView.loadUrl(url);
        return this;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private String jsName;
        private Object jsObject;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        // no progress indicator is drawn here anyway
        public Builder closeIndicator() {
            return this;
        }

        public Builder addJavascriptInterface(String name, Object object) {
            this.jsName = name;
            this.jsObject = object;
            return this;
        }

        /**
         * Returns the AgentWeb directly, where the AgentWeb library's createAgentWeb gives a
         * PreAgentWeb whose ready() then go(url) yields the AgentWeb; the library also installs
         * its own web clients, settings and progress indicator, which this stub leaves out.
         */
        public AgentWeb createAgentWeb() {
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());//链接在本 WebView 中打开
            if (jsName != null) {
                webView.addJavascriptInterface(jsObject, jsName);
            }
            parent.addView(webView, layoutParams);
            return new AgentWeb(webView);
        }
    }

    public class JsAccessEntrace {
        // 调用 method(p1,p2,...)，每个参数作为 JS 字符串
        public void quickCallJs(String method, ValueCallback<String> callback, String... params) {
            StringBuilder script = new StringBuilder(method).append("(");
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    script.append(",");
                }
                script.append(JSON.toJSONString(params[i]));
            }
            script.append(")");
            Log.i("AgentWeb", "js: " + script);
            webView.evaluateJavascript(script.toString(), callback);
        }
    }
}
