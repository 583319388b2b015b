package com.galvano.platform.common.server;

/**
 * The platform servers that the SDK talks to.
 */
public class JoypleServer {
    private static final JoypleServer instance = new JoypleServer();

    private String accountServerUrl = "https://account-api.example";
    // Empty: JoypleIAAServerApi uses its built-in live or QA host.
    private String iaaServerUrl = "";

    public static JoypleServer getInstance() {
        return instance;
    }

    public String getAccountServerUrl() {
        return accountServerUrl;
    }

    public void setAccountServerUrl(String accountServerUrl) {
        this.accountServerUrl = accountServerUrl;
    }

    public String getIAAServerUrl() {
        return iaaServerUrl;
    }

    public void setIAAServerUrl(String iaaServerUrl) {
        this.iaaServerUrl = iaaServerUrl;
    }
}
