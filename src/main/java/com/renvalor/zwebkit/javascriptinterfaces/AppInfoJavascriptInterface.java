/*
 * Keeps the Context passed to its constructor and declares no other members.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

import android.content.Context;

public class AppInfoJavascriptInterface {

    private final Context context;

    public AppInfoJavascriptInterface(Context context) {
        this.context = context;
    }
}
