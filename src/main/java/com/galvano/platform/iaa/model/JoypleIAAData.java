/*
 * Holds one ad's server description, parsed once from JSON into fixed fields, plus two mutable
 * fields that the load and show paths set later. Subclasses supply the network, the reward and the
 * network unit id.
 */
package com.galvano.platform.iaa.model;

import com.galvano.platform.iaa.AdFormatType;
import com.galvano.platform.iaa.AdNetworkType;

import org.json.JSONObject;

/**
 * An ad as the ad server describes it. Placement and format are set by show and load.
 */
public abstract class JoypleIAAData {
    private final String joypleAdUnitId;
    private final String logId;
    private final boolean isGDPRData;
    private final boolean isDefaultVideo;
    private final String defaultAdVideoFilePath;
    private final String defaultAdTemplateHtml;
    private final int defaultTimeToReward;
    /**
     * Empty until a show records the placement.
     */
    private String placement = "";
    /**
     * Rewarded until a load sets another format.
     */
    private AdFormatType adFormatType = AdFormatType.REWARDED;

    /**
     * Every field uses the opt getters, so a missing key gives "" for strings and false for flags
     * instead of throwing.
     */
    protected JoypleIAAData(JSONObject data) {
        joypleAdUnitId = data.optString("ad_unit_id");
        logId = data.optString("log_id");
        isGDPRData = data.optBoolean("is_gdpr_data");
        isDefaultVideo = data.optBoolean("is_default_video");
        defaultAdVideoFilePath = data.optString("default_ad_video_file_path");
        defaultAdTemplateHtml = data.optString("default_ad_template_html");
        // A missing or non-numeric default_time_to_reward becomes 15.
        defaultTimeToReward = data.optInt("default_time_to_reward", 15);
    }

    public String getJoypleAdUnitId() {
        return joypleAdUnitId;
    }

    public String getLogId() {
        return logId;
    }

    public boolean isGDPRData() {
        return isGDPRData;
    }

    public boolean isDefaultVideo() {
        return isDefaultVideo;
    }

    public String getDefaultAdVideoFilePath() {
        return defaultAdVideoFilePath;
    }

    public String getDefaultAdTemplateHtml() {
        return defaultAdTemplateHtml;
    }

    public int getDefaultTimeToReward() {
        return defaultTimeToReward;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public AdFormatType getAdFormatType() {
        return adFormatType;
    }

    public void setAdFormatType(AdFormatType adFormatType) {
        this.adFormatType = adFormatType;
    }

    /** The ad shown: the SDK's own video when the default video is used, else the network's. */
    public AdNetworkType getShowAdType() {
        // Example: a network's data with is_default_video true reports JOYPLE here, while
        // getAdNetworkType still reports the network.
        return isDefaultVideo ? AdNetworkType.JOYPLE : getAdNetworkType();
    }

    public abstract AdNetworkType getAdNetworkType();

    public abstract JoypleRewardItem getRewardItem();

    public abstract String getAdNetworkAdUnitId();

    public abstract JSONObject getLogEventInfo();
}
