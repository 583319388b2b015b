package com.galvano.platform.iaa.gdpr

/** The user's consent to ads, as the game reports it. */
object GDPRManager {
    /** Set by the game when the user has not given the consent that ads need. */
    @JvmStatic
    var isConsentMissing = false

    fun canRequestAds(): Boolean = !isConsentMissing
}
