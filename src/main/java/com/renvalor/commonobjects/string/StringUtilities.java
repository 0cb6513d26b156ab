package com.renvalor.commonobjects.string;

public class StringUtilities {

    private static final String DELIMITER = "/";

    /**
     * Adds "/" at the end unless the text already ends with it.
     */
    public static String AddTrailingDelimiter(String s) {
        return s.endsWith(DELIMITER) ? s : s.concat(DELIMITER);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
