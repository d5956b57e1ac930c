/*
 * Tests the SDK's payment entry points against a local pay server and the billing store. setUp
 * wires three pay paths to PayHandlers, with CHECK refusing the first refusedChecks calls, and
 * stores signed-in player 1001 in SP along with two Google products. The game hears back through
 * listener or delegete, each of which records every callback as a string in answers. payAndWait
 * clears the tap guard, pays, and compares only the answers that call added, while calls(path)
 * reads what the server received so orders and checks can be counted.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.brirotix.SDKApi;
import com.netease.frxy.R;
import com.soldevel.passport.host.PassportServer;
import com.soldevel.passport.host.PayHandlers;
import com.soldevel.passport.host.SignInHandlers;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Payments as the game makes them: payWithProductID(v2) by each route THIRD_PAY selects, the
 * remedy of lost Google purchases, the web payment, product queries and out-of-app purchases,
 * against the billing stand-in and the pay server stand-in.
 */
public class PaymentTest extends PassportTestBase {

    private static final String APPID = "163814";
    /**
     * The order and purchase-check paths; counting calls to them through calls() shows how far a
     * payment got.
     */
    private static final String ORDER = "/srv/getorder.ashx";
    private static final String CHECK = "/pay/googleplay/callback.ashx";

    /**
     * Holds the orders and products the pay server knows; tests change its interval and its
     * products directly.
     */
    private final PayHandlers pay = new PayHandlers();
    private final List<String> answers = new ArrayList<>();
    /** The checks the pay server answers "try again" first, as when it can't reach Google. */
    private int refusedChecks;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The post-decrement refuses a check while the count is above zero: with refusedChecks = 1
        // the first check is refused and leaves 0, and every later check goes to pay.check.
        server.handle(ORDER, pay::order).handle("/app_defines/", pay::products).handle(CHECK,
                call -> refusedChecks-- > 0 ? "{\"ret\":1,\"msg\":\"Try again later.\"}" : pay.check(call));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes the game appear signed in as player 1001 without going through the sign-in screen.
        SP.putString(game, Constants.APPID, APPID);
        SP.putInt(game, Constants.UID, 1001);
        SP.putString(game, Constants.USERNAME, "player one");
        SP.putString(game, Constants.TOKEN, "tok-1001");
        // These amounts, 990000 and 4990000, are the values that reach the order's amount
        // parameter and the listener's details.
        BillingStore.addProduct("gems_100", BillingClient.ProductType.INAPP, 990000, "USD");
        BillingStore.addProduct("gems_500", BillingClient.ProductType.INAPP, 4990000, "USD");
    }

    private final SDKTxwyPassport.PaymentListener listener = new SDKTxwyPassport.PaymentListener() {
        @Override
        public void onPayment(SkuDetails d) {
            // A null details object is recorded as plain "paid", which is how the cbt route and
            // the web page's answer arrive.
            answers.add(d == null ? "paid" : "paid " + d.getSku() + " " + d.getAmount() + " " + d.getCur());
        }

        @Override
        public void onCancel() {
            answers.add("cancelled");
        }
    };

    private final SDKTxwyPassport.PassportPayDelegete delegete = new SDKTxwyPassport.PassportPayDelegete() {
        public void txwyWillPay(String svrID, Number price, String currency, Number mark) {
        }

        // Records the arguments in the order they arrive; the guest payment test shows which value
        // lands in which parameter.
        public void txwyDidPay(String svrID, Number price, String currency, Number mark, String payResult) {
            answers.add("paid " + svrID + " " + price + " " + currency + " " + mark + " " + payResult);
        }

        public void txwyDidBindAdExchange(String svrID, Number price, String currency, Number mark) {
        }

        public void txwyPayCancelled(String mark) {
            answers.add("cancelled " + mark);
        }
    };

    private void payAndWait(String productId, int level, String... expected) throws Exception {
        int before = answers.size();
        // Clears the three-second tap guard so this call is not dropped after an earlier one.
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.payWithProductID(game, productId, "s1", "m-1", level, listener);
        waitOnMain(() -> answers.size() > before);
        // Waiting on past the first answer lets a second callback arrive as well, so the
        // comparison catches a payment that answers twice.
        idleAWhile();
        assertEquals(Arrays.asList(expected), answers.subList(before, answers.size()));
    }

    /** Lets late answers (a second callback, a server's reply) arrive. */
    private static void idleAWhile() throws InterruptedException {
        // About 300 ms in total: 30 rounds of running the main looper and sleeping 10 ms.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private List<PassportServer.Call> calls(String path) {
        return server.calls().stream().filter(c -> c.path.equals(path)).collect(Collectors.toList());
    }

    /** A purchase whose check the pay server refused: paid, not consumed, and the game told cancelled. */
    private void losePurchase() throws Exception {
        // One refused check: the buyer pays, but the server answers "try again", so the purchase
        // stays owned and the game hears cancelled.
        refusedChecks = 1;
        BillingStore.setBuyerPays(true);
        payAndWait("gems_100", 5, "cancelled");
        assertEquals(1, BillingStore.ownedPurchases().size());
    }

    private Intent startedPage(String type) {
        // Takes the next started activity off the list and checks that it is the sign-in screen
        // opened with this type.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(XDWayLoginActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(type, page.getStringExtra("type"));
        return page;
    }

    @Test
    public void googlePaymentOfASignedInGuestOrdersBuysChecksAndConsumes() throws Exception {
        // Signs in as a guest through the real sign-in screen, so the order carries the guest's id
        // instead of the stored 1001.
        new SignInHandlers().register(server).app(APPID, "app-key");
        SDKApi.setAppInfo(game, APPID, "app-key", "fuid-1", "en");
        SDKApi.signIn(game, () -> { });
        XDWayLoginActivity screen = screen(game);
        screen.findViewById(R.id.iv_guest_login).performClick();
        // Guest login asks for confirmation; the positive button continues, and the screen
        // finishes once sign-in is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitOnMain(screen::isFinishing);
        BillingStore.setBuyerPays(true);
        SDKTxwyPassport.payWithProductIDv2(game, "gems_100", "s1", "m-1", 5, delegete);
        waitOnMain(() -> !answers.isEmpty());

        // The delegate receives product id, amount, currency, 1 and the mark, in that order,
        // whatever the parameter names say.
        assertEquals(List.of("paid gems_100 990000 USD 1 m-1"), answers);
        PassportServer.Call order = calls(ORDER).get(0);
        // The order carries the amount and currency from the billing store, the guest's id 10001
        // and name, and the game's server, product, mark and level.
        assertEquals(Arrays.asList("990000", "USD", APPID, "s1", "10001", "guest10001", "gems_100", "m-1", "5"),
                Arrays.asList(order.param("amount"), order.param("currency"), order.param("gameId"), order.param("serverId"),
                        order.param("passportid"), order.param("username"), order.param("pid"), order.param("mark"), order.param("level")));
        // The check refers to the first order's id, which is the app id followed by -1; the empty
        // owned list shows the purchase was consumed.
        assertEquals(APPID + "-1", calls(CHECK).get(0).param("orderid"));
        assertTrue(BillingStore.ownedPurchases().isEmpty());
    }

    @Test
    public void googlePaymentFailuresEachCancelOnce() throws Exception {
        // Three failing payments that each answer cancelled exactly once: the buyer does not pay,
        // the product is unknown, and the stored uid is 0.
        payAndWait("gems_100", 5, "cancelled");
        payAndWait("gems_999", 5, "cancelled");
        SP.putInt(game, Constants.UID, 0);
        payAndWait("gems_100", 5, "cancelled");
        SP.putInt(game, Constants.UID, 1001);
        // payWithProductIDv2 does not go through payAndWait, so the guard is cleared here by hand.
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.payWithProductIDv2(game, "gems_999", "s1", "m-2", 5, delegete);
        waitOnMain(() -> answers.contains("cancelled m-2"));
        losePurchase();
        // Only three of the five attempts got as far as placing an order.
        assertEquals(3, calls(ORDER).size());
    }

    @Test
    public void aSecondTapWithinThreeSecondsIsDropped() throws Exception {
        // The guard is not reset between taps, so the second call is dropped with no answer at
        // all, leaving one cancelled and one order.
        SDKTxwyPassport.payWithProductID(game, "gems_100", "s1", "m-1", 5, listener);
        SDKTxwyPassport.payWithProductID(game, "gems_500", "s1", "m-1", 5, listener);
        waitOnMain(() -> !answers.isEmpty());
        idleAWhile();
        assertEquals(List.of("cancelled"), answers);
        assertEquals(1, calls(ORDER).size());
    }

    @Test
    public void cbtPackageOnlyMakesAnOrder() throws Exception {
        // With cbt payment on, the order goes out with amount 1 and currency tw, the game is told
        // paid, and no Google purchase is left owned.
        setSetting("txwy_cbt_payment", "true");
        BillingStore.setBuyerPays(true);
        payAndWait("gems_100", 5, "paid");
        assertEquals("1 tw gems_100", calls(ORDER).get(0).param("amount") + " " + calls(ORDER).get(0).param("currency")
                + " " + calls(ORDER).get(0).param("pid"));
        assertTrue(BillingStore.ownedPurchases().isEmpty());
    }

    @Test
    public void payOptionsAboveTheLevelOfferGoogleOrTheThirdPayPage() throws Exception {
        // With THIRD_PAY 1 and a level threshold of 10, level 11 brings up a dialog of pay options
        // whose positive button takes the Google route.
        SP.putInt(game, Constants.THIRD_PAY, 1);
        SP.putInt(game, Constants.THIRD_PAY_LEVEL, 10);
        SDKTxwyPassport.payWithProductID(game, "gems_100", "s1", "m-1", 11, listener);
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitOnMain(() -> !answers.isEmpty());
        assertEquals(List.of("cancelled"), answers);
        assertEquals(1, calls(ORDER).size());

        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.payWithProductID(game, "gems_500", "s2", "m-2", 12, listener);
        options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button opens the third-pay page with the game's product, server, mark and
        // level, and stores the listener in CometOptions so that page can answer through it.
        options.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = startedPage("thirdPay");
        assertEquals("gems_500 s2 m-2 12", page.getStringExtra("productid") + " " + page.getStringExtra("svrId") + " "
                + page.getStringExtra("mark") + " " + page.getIntExtra("level", 0));
        assertSame(listener, CometOptions.m_payment_delegete);

        // Level 10 is not above the threshold, so Google is used straight away and no new dialog
        // appears.
        payAndWait("gems_100", 10, "cancelled");
        assertSame(options, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void thirdPayOpensTheThirdPayPage() {
        // THIRD_PAY 2 opens the page at once, even at level 1.
        SP.putInt(game, Constants.THIRD_PAY, 2);
        SDKTxwyPassport.payWithProductID(game, "gems_500", "s2", "m-2", 1, listener);
        Intent page = startedPage("thirdPay");
        assertEquals("gems_500 s2 m-2 1", page.getStringExtra("productid") + " " + page.getStringExtra("svrId") + " "
                + page.getStringExtra("mark") + " " + page.getIntExtra("level", 0));
        assertSame(listener, CometOptions.m_payment_delegete);
    }

    @Test
    public void webPayAboveTheLevelOpensTheWebPaymentAndAnswersThroughIt() {
        // THIRD_PAY 3 above the level opens the page with an empty mark and level 1, not with the
        // game's m-2 and 11.
        SP.putInt(game, Constants.THIRD_PAY, 3);
        SP.putInt(game, Constants.THIRD_PAY_LEVEL, 10);
        SDKTxwyPassport.payWithProductID(game, "gems_500", "s2", "m-2", 11, listener);
        Intent page = startedPage("thirdPay");
        assertEquals("s2  1", page.getStringExtra("svrId") + " " + page.getStringExtra("mark") + " " + page.getIntExtra("level", 0));
        // Whatever the page reports through the stored delegate reaches the game's listener
        // unchanged.
        CometOptions.m_payment_delegete.onPayment(null);
        CometOptions.m_payment_delegete.onCancel();
        assertEquals(List.of("paid", "cancelled"), answers);
    }

    @Test
    public void aLostPurchaseIsCheckedAndConsumedWhenPaying() throws Exception {
        // While a lost purchase is held, the next payment redeems it instead: the game is told
        // paid for gems_100 although it asked for gems_500, and no new order is made.
        losePurchase();
        payAndWait("gems_500", 5, "paid gems_100 990000 USD");
        assertTrue(BillingStore.ownedPurchases().isEmpty());
        assertEquals(1, calls(ORDER).size());
    }

    @Test
    public void aFailedConsumeIsRemediedOnce() throws Exception {
        // The first consume fails, so the game hears cancelled; the purchase is then checked again
        // and consumed, making two checks, and CAN_REPAYMENT is stored as true.
        BillingStore.failNextConsume(BillingClient.BillingResponseCode.ERROR);
        BillingStore.setBuyerPays(true);
        payAndWait("gems_100", 5, "cancelled");
        waitOnMain(() -> BillingStore.ownedPurchases().isEmpty());
        assertEquals(2, calls(CHECK).size());
        assertEquals("true", SP.getString(game, Constants.CAN_REPAYMENT, ""));
    }

    @Test
    public void aFailedCheckIsRemediedAfterTheOrdersInterval() throws Exception {
        // The orders get interval 5. After the refused check the game receives no answer, and the
        // test sleeps 20 s before expecting the retried check to pay and consume.
        pay.interval = 5;
        refusedChecks = 1;
        BillingStore.setBuyerPays(true);
        SDKTxwyPassport.payWithProductID(game, "gems_100", "s1", "m-1", 5, listener);
        waitOnMain(() -> calls(CHECK).size() == 1);
        idleAWhile();
        assertTrue(answers.isEmpty());
        Thread.sleep(20000);
        waitOnMain(() -> !answers.isEmpty());
        assertEquals(List.of("paid gems_100 990000 USD"), answers);
        assertTrue(BillingStore.ownedPurchases().isEmpty());
    }

    @Test
    public void aLostPurchaseIsRemediedWhenTheHelpOpens() throws Exception {
        losePurchase();
        SDKApi.bugReport(game, "s1", "hero", "3");
        // Opening the bug-report page is enough to check the lost purchase a second time and
        // consume it.
        Robolectric.buildActivity(XDWayLoginActivity.class, startedPage("bugReport")).setup();
        waitOnMain(() -> BillingStore.ownedPurchases().isEmpty());
        assertEquals(2, calls(CHECK).size());
    }

    @Test
    public void payWithWebOpensTheThirdPayPageAtLevelOne() {
        SDKApi.payWithWeb(game, "s1");
        Intent page = startedPage("thirdPay");
        // The web page opens for server s1 with an empty mark and level 1.
        assertEquals("s1  1", page.getStringExtra("svrId") + " " + page.getStringExtra("mark") + " " + page.getIntExtra("level", 0));

        // WEB_PAYMENT_LEVEL 50 includes its own value: level 50 is supported and 49 is not.
        SP.putInt(game, Constants.WEB_PAYMENT_LEVEL, 50);
        assertTrue(SDKApi.isSupportWebPayment(game, 50));
        assertFalse(SDKApi.isSupportWebPayment(game, 49));
    }

    /** The inventory's answers: the products as "id amount currency", or "none". */
    private final SDKTxwyPassport.InventoryDelegete inventory = new SDKTxwyPassport.InventoryDelegete() {
        public void txwyDidInventory(List<SkuDetails> details) {
            // Joins the details as "id amount currency", separated by commas.
            answers.add(details.stream().map(d -> d.getSku() + " " + d.getAmount() + " " + d.getCur()).collect(Collectors.joining(", ")));
        }

        public void txwyDidInventory() {
            answers.add("none");
        }
    };

    @Test
    public void googleInventoryListsGooglesProducts() throws Exception {
        // The unknown gems_999 is left out of the list; when it is the only product asked for, the
        // no-argument callback answers none.
        SDKTxwyPassport.googleInventory(game, "s1", List.of("gems_100", "gems_999"), "m-1", inventory);
        waitOnMain(() -> answers.size() == 1);
        SDKTxwyPassport.googleInventory(game, "s1", List.of("gems_999"), "m-1", inventory);
        waitOnMain(() -> answers.size() == 2);
        assertEquals(List.of("gems_100 990000 USD", "none"), answers);
    }

    @Test
    public void queryWithProductsReadsGoogleOrTheThirdPartyProductList() throws Exception {
        SDKTxwyPassport.queryWithProducts(game, List.of("gems_100"), details -> inventory.txwyDidInventory(details));
        waitOnMain(() -> answers.size() == 1);

        // With THIRD_PAY 2 the product list comes from the pay server's app defines instead of
        // Google, so only web_300 is listed.
        SP.putInt(game, Constants.THIRD_PAY, 2);
        pay.addProduct(APPID, "web_300", 2990000, "TWD");
        PassportServer lpush = new PassportServer(0);
        // These JVM-wide proxy properties send this process's HTTPS connections to lpush's tunnel,
        // so lpush serves the list request whatever host it names; the finally block clears them
        // so later tests connect directly.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(lpush.tunnel443()));
        try {
            lpush.handle("/app_defines/", pay::products);
            SDKTxwyPassport.queryWithProducts(game, List.of("gems_100"),
                    details -> inventory.txwyDidInventory(details));
            waitOnMain(() -> answers.size() == 2);
            assertEquals(List.of("gems_100 990000 USD", "web_300 2990000 TWD"), answers);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            lpush.stop();
        }
    }

    @Test
    public void outOfAppPurchasesAreFoundAndRedeemed() throws Exception {
        // Two owned purchases: gems_500 with the second value APPID-9 and gems_100 with an empty
        // one; the query reports only gems_100.
        BillingStore.addPurchase("gems_500", APPID + "-9");
        BillingStore.addPurchase("gems_100", "");
        String[] found = new String[1];
        com.soldevel.passport.billing.util.Inventory[] held = new com.soldevel.passport.billing.util.Inventory[1];
        // The one-element arrays let the lambda hand back the sku and the inventory it is given.
        SDKTxwyPassport.OOAPQuery(game, (sku, purchases) -> {
            found[0] = sku;
            held[0] = purchases;
        });
        waitOnMain(() -> found[0] != null);
        assertEquals("gems_100", found[0]);

        // Redeeming places an order for 990000 and consumes gems_100, leaving only gems_500 owned,
        // and the listener answers paid.
        SDKTxwyPassport.OOAPPurchase(game, found[0], "s1", APPID, held[0], listener);
        waitOnMain(() -> BillingStore.ownedPurchases().size() == 1);
        assertEquals(List.of("paid gems_100 990000 USD"), answers);
        assertEquals("990000", calls(ORDER).get(0).param("amount"));
    }
}
