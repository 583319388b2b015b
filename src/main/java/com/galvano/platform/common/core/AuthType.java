/*
 * Sign-in types; login sends the lower-case name, e.g. "facebook".
 */
package com.galvano.platform.common.core;

public enum AuthType {
    FACEBOOK,
    GUEST
}
