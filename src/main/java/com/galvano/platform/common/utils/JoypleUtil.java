package com.galvano.platform.common.utils;

public class JoypleUtil {
    /**
     * The prefix that log lines of a class start with, e.g. "[JoypleActivity] ".
     */
    public static String GetClassTagName(Class<?> clazz) {
        return "[" + clazz.getSimpleName() + "] ";
    }
}
