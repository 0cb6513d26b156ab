/*
 * Declares no fields, constructors or methods of its own.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

public class TestDebugJavascriptInterface {
}
