// Stand-in for Play Billing's ProductDetails (billing service, not rebuilt here): a product read
// from JSON ({"productId", "title", "oneTimePurchaseOfferDetails": {"formattedPrice"}}); the
// stand-in client never returns one, a test may build one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {

    private final String productId;
    private final String title;
    private final OneTimePurchaseOfferDetails offerDetails;

    public ProductDetails(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        productId = obj.optString("productId");
        title = obj.optString("title");
        JSONObject offer = obj.optJSONObject("oneTimePurchaseOfferDetails");
        offerDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer.optString("formattedPrice"));
    }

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

        private final String formattedPrice;

        private OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
