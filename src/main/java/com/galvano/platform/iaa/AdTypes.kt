package com.galvano.platform.iaa

/** The events that are logged to the ad server. */
enum class AdEventType {
    SHOWED, CLICKED, AD_VALUE_RECEIVED, MEDIATION_REWARD, EARNED_REWARD, LOAD_FAILED, STOPPED
}

/** Why the game skipped showing an ad. */
enum class AdSkipEventType {
    NO_FILL, USER_DECLINED, PREMIUM_USER
}

/** The ad networks, by the value the ad server gives them. */
enum class AdNetworkType(val typeValue: Int) {
    NONE(-1), JOYPLE(0), ADMOB(1), MAX(2);

    companion object {
        fun fromInt(value: Int): AdNetworkType = values().firstOrNull { it.typeValue == value } ?: NONE
    }
}

enum class AdFormatType {
    REWARDED, INTERSTITIAL
}
