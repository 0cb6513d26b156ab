/*
 * Built with no arguments and holding no fields or methods.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

public class EnvDataJavascriptInterface {

    public EnvDataJavascriptInterface() {
    }
}
