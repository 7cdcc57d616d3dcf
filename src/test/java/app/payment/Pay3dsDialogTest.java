/*
 * Buys a fare with a bank card through 3-D Secure. payDialog opens the app with ticketStoreMode 3
 * and walks from the subscriptions screen through the fare list, the purchase options and the
 * purchase dialog to the card form. pay fills and submits that form. issuer accepts the app's
 * message and answers the issuer's page over HTTP. It then hands the page's redirect to the app's
 * WebView client, as a browser would. issuerPage and answer are public static so other tests reuse
 * them for their own 3-D Secure dialogs.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import android.widget.ListView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.subscriptions.FareListDialog;
import com.garratro.billet.clientv2.subscriptions.SubscriptionsFragment;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.WebViewDialogFragment;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;

import enr.transit.maf.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Paying with a bank card through 3-D Secure (the store's mode 3: a fare bought from the
 * subscriptions screen): the card form, the check, the issuer's page served by the server
 * stand-in in the app's WebView dialog, then the confirmation; an issuer's refusal shows the
 * app's error.
 */
@RunWith(RobolectricTestRunner.class)
public class Pay3dsDialogTest {

    /**
     * Set by payDialog and read by issuer and the tests, so payDialog must run first.
     */
    private MainScreen screen;
    private SubscriptionsFragment subscriptions;
    private FareListDialog store;

    @After
    public void stop() {
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    /** The store in mode 3, the monthly pass chosen for the first card: the card form shows. */
    private Pay3dsDialog payDialog() throws Exception {
        screen = WalletTopUpTest.open(seed -> {
            com.google.gson.JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            com.google.gson.JsonObject android = com.google.gson.JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            // The store mode is set inside the string-encoded android settings, the same way as
            // for other seed flags.
            android.addProperty("ticketStoreMode", 3);
            params.addProperty("android", android.toString());
        });
        subscriptions = screen.tap(ItemType.STORE_FARE, SubscriptionsFragment.class);
        screen.app.idle();
        SignInScreens.click(subscriptions.requireView().findViewById(R.id.f_tickets_fab));
        store = Taps.child(screen, subscriptions, FareListDialog.class);
        ListView fares = store.requireView().findViewById(R.id.d_market_list);
        // The list is clicked only once it has an adapter and at least one row; the first fare is
        // the one bought.
        Taps.await("the server's fares", () -> fares.getAdapter() != null && fares.getChildCount() > 0);
        SignInScreens.click(fares.getChildAt(0));
        com.garratro.billet.clientv2.subscriptions.PurchaseOptionsDialog options =
                Taps.child(screen, store, com.garratro.billet.clientv2.subscriptions.PurchaseOptionsDialog.class);
        SignInScreens.click(options.requireView().findViewById(R.id.btn_ok));
        // The purchase dialog is found by its tag, which is its full class name.
        Taps.await("the purchase", () -> store.getChildFragmentManager()
                .findFragmentByTag("com.garratro.billet.clientv2.subscriptions.FarePurchaseDialog") != null);
        {
            androidx.fragment.app.Fragment buy = store.getChildFragmentManager()
                    .findFragmentByTag("com.garratro.billet.clientv2.subscriptions.FarePurchaseDialog");
            // The fragment can be found before its view exists, so the buy button is clicked only
            // once the view is there.
            Taps.await("the purchase's view", () -> buy.getView() != null);
            SignInScreens.click(buy.requireView().findViewById(R.id.btn_purchase));
        }
        return Taps.child(screen, store, Pay3dsDialog.class);
    }

    /** Fills the card form and pays; the app's confirmation is accepted. */
    private static void pay(MainScreen screen, Pay3dsDialog pay, String pan, String expiry) throws Exception {
        // The expiry is given as four digits and the CVC as three, which passes the form's checks;
        // "0124" and a two-digit CVC are refused in the decline test.
        View v = pay.requireView();
        ((CommonMaskedNumber) v.findViewById(R.id.c_card_3ds_new_pan)).setMaskedText(pan);
        ((CommonMaskedNumber) v.findViewById(R.id.c_card_3ds_new_expiry)).setMaskedText(expiry);
        ((CommonMaskedNumber) v.findViewById(R.id.c_card_3ds_new_cvc)).setMaskedText("123");
        ((CommonText) v.findViewById(R.id.c_card_3ds_new_holder)).setText("AMANI OTIENO");
        SignInScreens.click(v.findViewById(R.id.btn_pay));
        screen.app.idle();
    }

    /** The issuer's page shown in the app's WebView; the issuer's answer sends it back to the app. */
    private void issuer(Pay3dsDialog pay, String answer) throws Exception {
        // The app asks for confirmation before opening the issuer's page; the light button of that
        // message goes on to the WebView dialog.
        MessageDialog confirm = Taps.child(screen, pay, MessageDialog.class);
        SignInScreens.click(confirm.requireView().findViewById(ResourceIds.messageButtonLight));
        WebViewDialogFragment page = Taps.child(screen, pay, WebViewDialogFragment.class);
        answer(screen, page.requireView().findViewById(ResourceIds.resIdU0), issuerPage(page), answer);
    }

    /** The address of the issuer's page (served by the stand-in) that the WebView dialog shows. */
    public static String issuerPage(Fragment page) {
        String issuerPage = null;
        // Each argument value is searched for "/3ds/acs/", and the last match's key is read as a
        // String. The method returns null when no argument matches.
        for (String key : page.requireArguments().keySet())
            if (String.valueOf(page.requireArguments().get(key)).contains("/3ds/acs/")) issuerPage = page.requireArguments().getString(key);
        return issuerPage;
    }

    /** The issuer's page answered; its redirect handed to the app's WebView. */
    public static void answer(MainScreen screen, WebView web, String issuerPage, String answer) throws Exception {
        // The answer is appended as a path step: answering "confirm" posts to the page's address
        // followed by "/confirm".
        HttpURLConnection http = (HttpURLConnection) new URL(issuerPage + "/" + answer).openConnection();
        http.setRequestMethod("POST");
        // Redirects are not followed, so the Location header of the issuer's answer stays
        // readable; following it would leave no header to hand on.
        http.setInstanceFollowRedirects(false);
        String back = http.getHeaderField("Location");
        // The message gives the page and the response code when the issuer sent no redirect.
        assertTrue(issuerPage + " -> " + http.getResponseCode(), back != null);
        http.disconnect();
        // The redirect is passed to the client the app set on its WebView, through Robolectric's
        // shadow. The app's own handling of the returning address then takes over, as on a real
        // redirect.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new Redirect(back));
        screen.app.idle();
    }

    @Test
    public void bankCardPaymentPassesTheIssuerPageAndBuysTheFare() throws Exception {
        Pay3dsDialog pay = payDialog();
        ListView bought = subscriptions.requireView().findViewById(R.id.f_tickets_list);
        // Before paying no subscription is bought; a list without an adapter counts as empty.
        assertEquals(0, bought.getAdapter() == null ? 0 : bought.getAdapter().getCount());
        pay(screen, pay, "4111111111111111", "1228");
        issuer(pay, "confirm");
        Taps.await("the bought subscription", () -> bought.getAdapter() != null && bought.getAdapter().getCount() > 0);
    }

    @Test
    public void aDeclinedPaymentShowsTheAppsError() throws Exception {
        Pay3dsDialog pay = payDialog();
        View v = pay.requireView();
        // an expired card is refused before any request
        pay(screen, pay, "4111111111111111", "0124");
        assertTrue(Taps.texts(v), Taps.texts(v).contains(pay.getString(R.string.err_saving_card_invalid_expiry)));
        // a short CVC too
        ((CommonMaskedNumber) v.findViewById(R.id.c_card_3ds_new_expiry)).setMaskedText("1228");
        ((CommonMaskedNumber) v.findViewById(R.id.c_card_3ds_new_cvc)).setMaskedText("12");
        SignInScreens.click(v.findViewById(R.id.btn_pay));
        // This click skips pay(), so the CVC check is read without idling; it is made by the form
        // before any request.
        assertTrue(Taps.texts(v), Taps.texts(v).contains(pay.getString(R.string.err_invalid_cvc)));
        pay(screen, pay, "4111111111111111", "1228");
        issuer(pay, "cancel");
        assertTrue(Taps.texts(v), Taps.texts(v).contains(pay.getString(R.string.err_3ds_check_fail_common)));
        // After the issuer's refusal, the dialog stays open with the app's common 3-D Secure
        // error.
        assertTrue(pay.isAdded());
    }

    /** The request a WebView hands its client when a page sends it to another address. */
    static final class Redirect implements WebResourceRequest {
        private final Uri url;
        Redirect(String url) { this.url = Uri.parse(url); }
        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return true; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
    }
}
