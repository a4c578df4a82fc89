// Stand-in for Play Billing's BillingClientStateListener (billing service, not rebuilt here).
package g0;

import com.android.billingclient.api.BillingResult;

public interface a_2 {

    // onBillingSetupFinished
    void a(BillingResult billingResult);

    // onBillingServiceDisconnected
    void b();
}
