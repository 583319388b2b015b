package com.galvano.platform.account.model;

/**
 * A sign-in linked to an account.
 */
public class JoypleService {
    private final String serviceType;

    public JoypleService(String serviceType) {
        this.serviceType = serviceType;
    }

    /** e.g. "facebook", "guest", "google". */
    public String getServiceType() {
        return serviceType;
    }
}
