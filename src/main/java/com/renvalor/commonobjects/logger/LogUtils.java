/*
 * Joins a label and a value as text; a null value prints as "null".
 */
package com.renvalor.commonobjects.logger;

public class LogUtils {

    /**
     * Output shape: "label: value".
     */
    public static String toLabeledString(String label, Object value) {
        return label + ": " + value;
    }
}
