package com.galvano.common.log;

/**
 * Common log settings of the game, such as the market the build is published to.
 */
public class GalvanoCommonLog {
    private static final GalvanoCommonLog instance = new GalvanoCommonLog();

    private int marketId;

    public static GalvanoCommonLog getInstance() {
        return instance;
    }

    public int getMarketId() {
        return marketId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }
}
