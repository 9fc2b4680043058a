/*
 * Tests the billing Module against an InAppBillingStandIn that is bound through the shadow
 * application as the Play billing service. Every callback becomes a line in calls through the
 * recorder. Before each test, Verify accepts any purchase whose signature equals
 * InAppBillingStandIn.sign of its JSON. After each test, tidy disposes Module and clears its
 * product ids and verifier. A purchase starts an intent sender request, and the test feeds its
 * result back by hand.
 */
package jp.co.dravalor.IAP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.InAppBillingStandIn;
import com.dravalor.crossbattle.msdk.AppTest;
import com.dravalor.weysdk.WSdkPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ModuleTest extends AppTest {
    /**
     * The list is synchronized because callbacks can arrive on other threads while idleUntil reads
     * it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private InAppBillingStandIn billing;

    /** The test's own IIAPCallback: each call as a line. */
    private final IIAPCallback recorder = new IIAPCallback() {
        public void onTransactionStart() { calls.add("start"); }
        public void onTransactionEnd() { calls.add("end"); }
        public void onInitialized() { calls.add("initialized"); }
        public void onRequestFail() { calls.add("requestFail"); }
        public void onRequestFinish() { calls.add("requestFinish"); }
        public void onProduct(String sku, String title, String description, String price, float micros) {
            calls.add("product " + sku + "|" + title + "|" + description + "|" + price);
        }
        public void onPurchaseSucceed(String orderId, String productId) { calls.add("purchased " + productId + " " + orderId); }
        public void onPurchaseFail() { calls.add("purchaseFail"); }
        public void onRestoreSucceed(String orderId, String productId) { calls.add("restored " + productId + " " + orderId); }
        public void onRestoreFail() { calls.add("restoreFail"); }
    };

    /**
     * Module is used only through static calls, so dispose runs first to drop any earlier setup
     * before the callback is registered again.
     */
    private void setup() {
        Module.dispose();
        Module.setCallback(recorder);
        Module.setup(false);
    }

    /** The billing stand-in, resolvable and bound as the Play service would be, then set up. */
    private void setupWithBilling() throws Exception {
        setupWithBilling(new InAppBillingStandIn(activity));
    }

    private void setupWithBilling(InAppBillingStandIn standIn) throws Exception {
        billing = standIn;
        billing.addProduct("gem", "Gem", "A shining gem", "NT$30");
        billing.addProduct("pass", "Pass", "Monthly pass", "NT$150");
        // gem is registered with true and pass with false; the tests below show gem is consumed
        // after a purchase, while pass stays owned.
        Module.registerProductId("gem", true);
        Module.registerProductId("pass", false);
        // The bind intent is made to resolve to a service, and binding it hands back billing.
        // Without this, setup reports requestFail, as the first test shows.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "InAppBillingService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, service);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        setup();
        // Waits for initialized, then clears calls so that each test's checks start from an empty
        // list.
        awaitCall("initialized");
        calls.clear();
    }

    private void awaitCall(final String call) throws Exception {
        idleUntil(() -> calls.contains(call));
    }

    @Before
    public void acceptStandInSignatures() {
        Verify.setup();
        Verify.setVerifyPurchase(p -> InAppBillingStandIn.sign(p.getOriginalJson()).equals(p.getSignature()));
    }

    @After
    public void tidy() {
        Module.dispose();
        Module.clearProductIds();
        Verify.setVerifyPurchase(null);
    }

    /**
     * Remembers the last intent sender request and waits until purchase starts a new one. It then
     * returns the given code with billing's buy result as data and waits for end. For example,
     * buy("gem", ...) sends the payload "payload-gem".
     */
    private void buy(String sku, int resultCode) throws Exception {
        final ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
        calls.clear();
        Module.purchase(sku, "payload-" + sku);
        idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != before);
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(screen.requestCode, resultCode, billing.getBuyResult());
        awaitCall("end");
    }

    @Test
    public void setupReportsInitializedOrFailure() throws Exception {
        setup();
        assertEquals(Arrays.asList("requestFail"), calls);
        assertFalse(Module.isSetup());
        setupWithBilling();
        assertTrue(Module.isSetup());
    }

    @Test
    public void requestGivesProductsThenRestoresAndConsumesOwned() throws Exception {
        setupWithBilling();
        billing.own("gem");
        billing.own("pass");
        Module.request();
        // Products arrive in no fixed order, so the first two are compared as a set. Owned pass is
        // then restored, while owned gem is reported as purchased and consumed, leaving only pass
        // owned.
        idleUntil(() -> calls.size() >= 5);
        assertEquals(new HashSet<String>(Arrays.asList("product gem|Gem|A shining gem|NT$30",
                "product pass|Pass|Monthly pass|NT$150")), new HashSet<String>(calls.subList(0, 2)));
        assertEquals(Arrays.asList("requestFinish", "restored pass GPA.STANDIN-2", "purchased gem GPA.STANDIN-1"),
                calls.subList(2, 5));
        assertEquals(Arrays.asList("pass"),
                billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    @Test
    public void paidPurchaseSucceedsAndConsumableIsConsumedFirst() throws Exception {
        setupWithBilling();
        billing.setPaid(true);
        buy("pass", Activity.RESULT_OK);
        // Order ids count up per item bought or owned in billing, so pass, bought first, is
        // GPA.STANDIN-1 and gem is GPA.STANDIN-2.
        assertEquals(Arrays.asList("start", "purchased pass GPA.STANDIN-1", "end"), calls);
        buy("gem", Activity.RESULT_OK);
        assertEquals(Arrays.asList("start", "purchased gem GPA.STANDIN-2", "end"), calls);
        assertEquals(Arrays.asList("pass"),
                billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    @Test
    public void cancelUnpaidOrRefusedPurchaseFails() throws Exception {
        setupWithBilling();
        billing.setPaid(true);
        // Each failure gives start, purchaseFail, end: first a cancelled screen, then an unpaid
        // purchase answered as OK, then a verifier that refuses everything.
        buy("pass", Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("start", "purchaseFail", "end"), calls);
        billing.setPaid(false);
        buy("gem", Activity.RESULT_OK);
        assertEquals(Arrays.asList("start", "purchaseFail", "end"), calls);
        billing.setPaid(true);
        Verify.setVerifyPurchase(p -> false);
        buy("gem", Activity.RESULT_OK);
        assertEquals(Arrays.asList("start", "purchaseFail", "end"), calls);

        // The verifier replaced above is restored before a new billing object is bound.
        acceptStandInSignatures();
        setupWithBilling(new InAppBillingStandIn(activity) {
            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                // With consumePurchase answering 6, buying the consumable gem fails, while pass,
                // which is not consumed, still succeeds.
                return 6;
            }
        });
        billing.setPaid(true);
        buy("gem", Activity.RESULT_OK);
        assertEquals(Arrays.asList("start", "purchaseFail", "end"), calls);
        buy("pass", Activity.RESULT_OK);
        assertEquals(Arrays.asList("start", "purchased pass GPA.STANDIN-2", "end"), calls);
    }

    @Test
    public void withoutVerifierNoPurchasePasses() throws Exception {
        // With no verifier set, even a paid purchase ends in purchaseFail.
        Verify.setVerifyPurchase(null);
        setupWithBilling();
        billing.own("pass");
        Module.request();
        awaitCall("requestFinish");
        billing.setPaid(true);
        buy("gem", Activity.RESULT_OK);
        assertEquals(Arrays.asList("start", "purchaseFail", "end"), calls);
    }

    @Test
    public void platformRechargesQueriesAndRestoresOnceSetUp() throws Exception {
        WSdkPlatform platform = WSdkPlatform.getInstance();
        setup();
        calls.clear();
        // Before billing is bound, restore gives no callback at all.
        platform.WsdkCallIapRestore();
        idle();
        assertEquals(Collections.emptyList(), calls);

        setupWithBilling();
        platform.WSdkQueryInventory("zone-1");
        awaitCall("requestFinish");
        // Nothing is owned yet, so the query gives the two products and requestFinish, three calls
        // in all.
        assertEquals(3, calls.size());
        billing.own("pass");
        calls.clear();
        platform.WsdkCallIapRestore();
        awaitCall("restored pass GPA.STANDIN-1");

        billing.setPaid(true);
        calls.clear();
        platform.WSdkRecharge("gem", "server-1", 1f, "payload-gem");
        awaitCall("start");
        // Only the start of a purchase screen is checked here; its result is never answered.
        idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    }

    @Test
    public void disposeAndClearProductIdsLeaveNothingBehind() throws Exception {
        setupWithBilling();
        // With product ids cleared, request reports requestFinish and nothing else.
        Module.clearProductIds();
        Module.request();
        awaitCall("requestFinish");
        assertEquals(Arrays.asList("requestFinish"), calls);

        Module.dispose();
        assertFalse(Module.isSetup());
        // dispose unbinds the single service connection.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        calls.clear();
        Module.request();
        Module.purchase("gem", "");
        // The sleep and idle give any work started after dispose time to report; the empty list
        // shows none did.
        Thread.sleep(50);
        idle();
        assertEquals(Collections.emptyList(), calls);
    }
}
