package com.renvalor.zwebkit.controls.javascript;

/**
 * The script that yields the page's HTML; evaluateJavascript hands it to the callback as a
 * JSON string.
 */
public class RetrieveHtml {

    private static final String SCRIPT = "(function() { return document.documentElement.outerHTML; })();";

    public interface ValueCallback extends android.webkit.ValueCallback<String> {
    }

    public static String getScript() {
        return SCRIPT;
    }
}
