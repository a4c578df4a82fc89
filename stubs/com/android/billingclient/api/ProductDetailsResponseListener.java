// Stand-in for Play Billing's ProductDetailsResponseListener (billing service, not rebuilt here).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
