/*
 * Has no fields, constructors or methods declared in it.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

public class TestSecondDebugJavascriptInterface {
}
