package com.galvano.platform;

/**
 * The central management of galvano build configuration.
 */
public class GalvanoConfig {
    /**
     * Version values for libraries
     */
    public static final String JOYPLE_SDK_VERSION = "2.51.0.1";
}
