// Stand-in for Play Billing's ConsumeResponseListener (billing service, not rebuilt here).
package g0;

import com.android.billingclient.api.BillingResult;

public interface c_2 {

    // onConsumeResponse
    void a(BillingResult billingResult, String purchaseToken);
}
