// Stand-in for Play Billing's ProductDetails (billing service, not rebuilt here): the stand-in
// client answers unpaid and never returns a product.
package com.android.billingclient.api;

public class ProductDetails {

    /**
     * Nothing sets these, so getters give null; Play Billing fills them.
     */
    private String productId;
    private String title;
    private OneTimePurchaseOfferDetails offerDetails;

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    public static class OneTimePurchaseOfferDetails {

        private String formattedPrice;

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
