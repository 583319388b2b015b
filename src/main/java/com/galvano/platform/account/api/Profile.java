package com.galvano.platform.account.api;

import com.galvano.platform.account.model.JoypleService;

import java.util.List;

/**
 * The signed-in account.
 */
public class Profile {
    private static List<JoypleService> services;

    /** The account's linked services, set by the login. */
    public static List<JoypleService> getServices() {
        return services;
    }

    public static void setServices(List<JoypleService> services) {
        Profile.services = services;
    }
}
