// Stand-in for AppLovin MAX (MaxAdRevenueListener): told the revenue a shown ad paid.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
