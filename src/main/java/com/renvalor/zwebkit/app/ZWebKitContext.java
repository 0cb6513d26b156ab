package com.renvalor.zwebkit.app;

import android.content.Context;

/**
 * App-wide state of the web kit over the application context: the app name and the site
 * credentials that the page stores for the biometric login.
 */
public class ZWebKitContext {

    private static ZWebKitContext instance;

    private final Context context;
    private String siteUsername;
    private String sitePassword;

    private ZWebKitContext(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ZWebKitContext(context.getApplicationContext());
        }
    }

    public static ZWebKitContext get() {
        return instance;
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getSiteUsername() {
        return siteUsername;
    }

    public String getSitePassword() {
        return sitePassword;
    }

    public void setSiteCredentials(String siteUsername, String sitePassword) {
        this.siteUsername = siteUsername;
        this.sitePassword = sitePassword;
    }
}
