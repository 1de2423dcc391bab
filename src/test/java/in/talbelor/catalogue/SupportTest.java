/*
 * Each test signs in user 1, opens a screen from the bell, the drawer or a list row, and checks
 * what is shown against the seed in backend.support plus what the test adds there. Activities the
 * app starts are captured from the Robolectric shadow and then built from that same intent,
 * because Robolectric does not launch them itself. Data the app sends, such as claims, tickets and
 * chat messages, is checked in backend.support's arrays. Server failures come from routing an api
 * path to "down", and late answers come from slow().
 */
package in.talbelor.catalogue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import in.talbelor.catalogue.activity.CallUsActivity;
import in.talbelor.catalogue.activity.ChatActivity;
import in.talbelor.catalogue.activity.CreateTicketActivity;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.PrivacyPolicyActivity;
import in.talbelor.catalogue.activity.RefoundPolicyActivity;
import in.talbelor.catalogue.activity.SupportActivity;
import in.talbelor.catalogue.activity.TermsActivity;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.fragment.GiftZoneFragment;
import in.talbelor.catalogue.fragment.NotificationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, gift zone, support tickets and chat, policy pages and contact. */
public class SupportTest extends ShopTest {

    @Test
    public void bellShowsBroadcastsAndOwnNotificationsNewestFirst() throws Exception {
        // This notification for customer 1 is newer than the seed's, so it must be listed first;
        // together with the seed it makes the three rows expected below.
        backend.support.notifications.put(new JSONObject().put("customer_id", "1")
                .put("title", "Ticket answered").put("msg", "See your ticket.").put("datetime", "2024-06-05 08:00:00"));
        MainActivity main = signedInMain(1);
        main.findViewById(R.id.imbt_notif).performClick();
        View v = current(main).getView();
        assertTrue(current(main) instanceof NotificationFragment);
        idleUntil("notifications", () -> count(v, R.id.recycle_notification) == 3);
        assertEquals("Ticket answered", text(item(v, R.id.recycle_notification, 0), R.id.tx_tittle));
        // The empty-list label stays hidden once rows are shown.
        assertEquals(View.GONE, v.findViewById(R.id.tx_emplty).getVisibility());
        // Tapping a notification leaves the list at the same three rows.
        item(v, R.id.recycle_notification, 0).findViewById(R.id.ly_item).performClick();
        assertEquals(3, count(v, R.id.recycle_notification));
    }

    @Test
    public void giftZoneListsAndClaimWithPhoto() throws Exception {
        MainActivity main = signedInMain(1);
        drawer(main, R.id.nav_gift);
        Fragment f = current(main);
        assertTrue(f instanceof GiftZoneFragment);
        View v = f.getView();
        // The "All" filter lists three gifts, and the first of them is not yet eligible.
        idleUntil("all gifts", () -> count(v, R.id.recycle_gift) == 3);
        assertEquals("Not eligible", text(item(v, R.id.recycle_gift, 0), R.id.tx_status));
        Spinner spinner = v.findViewById(R.id.spin_gift);
        // Spinner position 1 keeps the eligible gifts, position 2 the confirmed ones, and position
        // 3 shows the claim form. pick idles the looper before and after each selection.
        pick(spinner, 1);
        idleUntil("eligible gifts", () -> count(v, R.id.recycle_gift) == 1);
        assertEquals("Dashboard Mat", text(item(v, R.id.recycle_gift, 0), R.id.tx_name));
        pick(spinner, 2);
        idleUntil("confirmed gift", () -> count(v, R.id.recycle_gift) == 1
                && "Car Perfume".equals(text(item(v, R.id.recycle_gift, 0), R.id.tx_name)));
        // a pull on "Confirmed" reloads the confirmed gifts
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipe_layout);
        // pull is handed the swipe layout itself; findViewById on a view with that id returns the
        // view.
        pull(swipe);
        idleUntil("pulled", () -> !swipe.isRefreshing());
        assertEquals(1, count(v, R.id.recycle_gift));
        // a slow "All" load ends after the user picks "Confirmed", whose slow load is still on its
        // way: the confirmed gift alone remains, and no error shows
        slow("apis/list_gift_api.php");
        // Both lists are now half a second late, so the two picks below leave both requests in
        // flight at once.
        slow("apis/confirmed_gift_api.php");
        pick(spinner, 0);
        pick(spinner, 2);
        idleUntil("confirmed after the slow load", () -> !swipe.isRefreshing() && count(v, R.id.recycle_gift) == 1
                && "Car Perfume".equals(text(item(v, R.id.recycle_gift, 0), R.id.tx_name)));
        assertNull(dialogMessage());

        // The claim position replaces the list with the claim form.
        pick(spinner, 3);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ly_claim_gift).getVisibility());
        type(v, R.id.ed_invoice, "INV-204");
        type(v, R.id.ed_dealer, "City Motors");
        type(v, R.id.ed_product, "Wiper blade 22in");
        type(v, R.id.ed_price, "649");
        v.findViewById(R.id.ed_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 shows as 06 in the field's day/month/year
        // text.
        picker.updateDate(2024, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/06/2024", text(v, R.id.ed_date));
        // Without a product image the claim is refused with a toast, and nothing reaches the
        // backend.
        v.findViewById(R.id.bt_claim).performClick();
        assertEquals("Please select product image!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.support.claims.length());

        // The storage permission is granted first, so the add-image tap starts the capture intent
        // that the test reads next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        v.findViewById(R.id.tx_add_image).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result carries a small bitmap under "data", the extra in which a capture result
        // returns its thumbnail.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        v.findViewById(R.id.bt_claim).performClick();
        idleUntil("claim toast", () -> "Claim gift request send Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject claim = backend.support.claims.getJSONObject(0);
        assertEquals("INV-204", claim.getString("invoice_number"));
        assertEquals("City Motors", claim.getString("dealer_details"));
        assertEquals("01/06/2024", claim.getString("date"));
        // A positive byte count shows that the photo was uploaded with the claim.
        assertTrue(claim.getInt("image_bytes") > 0);
    }

    @Test
    public void supportListNewTicketAndItsChat() throws Exception {
        MainActivity main = signedInMain(1);
        Intent open = drawer(main, R.id.nav_support);
        // SupportActivity is built from the intent that the drawer pick started.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, open).setup().visible().get();
        View sv = support.getWindow().getDecorView();
        idleUntil("ticket list", () -> count(sv, R.id.recycle_ticket) == 1);
        assertEquals("Wiper size for my car", text(item(sv, R.id.recycle_ticket, 0), R.id.tx_tittle));

        support.findViewById(R.id.bt_create_new).performClick();
        // Create ticket is started for a result, and that result is fed back below.
        ShadowActivity.IntentForResult create = shadowOf(support).getNextStartedActivityForResult();
        CreateTicketActivity ct = Robolectric.buildActivity(CreateTicketActivity.class, create.intent).setup().visible().get();
        // Sending with an empty title only toasts.
        ct.findViewById(R.id.bt_send).performClick();
        assertEquals("Please enter tittle!", ShadowToast.getTextOfLatestToast());
        type(ct.getWindow().getDecorView(), R.id.ed_tittle, "Rear wiper clip broken");
        type(ct.getWindow().getDecorView(), R.id.ed_desc, "The clip snapped on day two.");
        ct.findViewById(R.id.bt_send).performClick();
        // The screen finishes after the backend accepts the ticket; it returns result code 2, and
        // the backend then holds the seeded ticket plus the new one.
        idleUntil("ticket created", ct::isFinishing);
        assertEquals(2, shadowOf(ct).getResultCode());
        assertEquals(2, backend.support.tickets.length());

        // Handing code 2 back to the support screen makes it reload, and the new ticket is listed
        // first.
        shadowOf(support).receiveResult(create.intent, 2, new Intent());
        idleUntil("new ticket listed", () -> count(sv, R.id.recycle_ticket) == 2);
        assertEquals("Rear wiper clip broken", text(item(sv, R.id.recycle_ticket, 0), R.id.tx_tittle));
        item(sv, R.id.recycle_ticket, 0).findViewById(R.id.ly_item).performClick();
        Intent chat = shadowOf(support).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the new ticket's token, which is the second entry in the
        // backend's array.
        assertEquals(backend.support.tickets.getJSONObject(1).getString("token"), chat.getStringExtra("Token"));
    }

    @Test
    public void chatShowsMessagesAndSendsReply() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, drawer(signedInMain(1), R.id.nav_support))
                .setup().visible().get();
        View sv = support.getWindow().getDecorView();
        idleUntil("ticket list", () -> count(sv, R.id.recycle_ticket) == 1);
        item(sv, R.id.recycle_ticket, 0).findViewById(R.id.ly_item).performClick();
        // The chat screen is built from the intent that the ticket row started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(support).getNextStartedActivity())
                .setup().visible().get();
        View cv = chat.getWindow().getDecorView();
        idleUntil("messages", () -> count(cv, R.id.recycle_chat) == 2);
        assertEquals("Which wiper size fits my hatchback?", text(item(cv, R.id.recycle_chat, 0), R.id.text_message));

        // A message of spaces alone counts as empty and is refused.
        type(cv, R.id.ed_message, "   ");
        chat.findViewById(R.id.bt_send).performClick();
        assertEquals("Please type your message", ShadowToast.getTextOfLatestToast());
        type(cv, R.id.ed_message, "It is a 2019 hatchback.");
        chat.findViewById(R.id.bt_send).performClick();
        // held is the backend's live message array for the first ticket, so its growth shows each
        // reply arriving.
        JSONArray held = backend.support.tickets.getJSONObject(0).getJSONArray("messages");
        idleUntil("reply held", () -> held.length() == 3);
        // The reply is stored under the signed-in customer's id, "1".
        assertEquals("1", held.getJSONObject(2).getString("customer_id"));
        type(cv, R.id.ed_message, "The rear one too.");
        chat.findViewById(R.id.bt_send).performClick();
        // each message once after two replies
        idleUntil("replies shown once", () -> held.length() == 4 && count(cv, R.id.recycle_chat) == 4
                && "The rear one too.".equals(text(item(cv, R.id.recycle_chat, 3), R.id.text_message)));
        // The earlier reply stays in place, so the list is reloaded and not appended to.
        assertEquals("It is a 2019 hatchback.", text(item(cv, R.id.recycle_chat, 2), R.id.text_message));
        // the backend failing on the reply, then on the messages load that carries it
        backend.route("apis/list_ticket_api.php", r -> "down");
        chat.findViewById(R.id.bt_send).performClick();
        // With every ticket request failing, the reply shows its own error, and the list keeps its
        // four rows.
        idleUntil("reply error", () -> "Something went wrong! Please try again!".equals(dialogMessage()));
        assertEquals(4, count(cv, R.id.recycle_chat));
        // Requests carrying token_id now succeed while all others fail: the reply goes through,
        // and the load after it brings up the refresh error.
        backend.route("apis/list_ticket_api.php", r -> r.p.has("token_id") ? Backend.ok("Ticket open", null) : "down");
        chat.findViewById(R.id.bt_send).performClick();
        idleUntil("load error", () -> "Something went wrong. Please refresh again!".equals(dialogMessage()));
    }

    @Test
    public void drawerPolicyPagesLoadTheirOwnUrlsAndContactOpensCallUs() {
        MainActivity main = signedInMain(1);
        // Each row pairs a drawer item with the activity it must start and the Url constant that
        // page must load.
        Object[][] pages = {{R.id.nav_privacy, PrivacyPolicyActivity.class, Url.PRIVACY_POLICY},
                {R.id.nav_terms, TermsActivity.class, Url.TERMSCONDITIONS},
                {R.id.nav_refound_privacy, RefoundPolicyActivity.class, Url.REFOUND_PRIVACY}};
        for (Object[] p : pages) {
            Intent i = drawer(main, (Integer) p[0]);
            assertEquals(((Class<?>) p[1]).getName(), i.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<Activity>) p[1], i).setup().get();
            assertEquals(p[2], shadowOf((WebView) page.findViewById(R.id.webwiew)).getLastLoadedUrl());
        }
        // Contact starts CallUsActivity.
        assertEquals(CallUsActivity.class.getName(), drawer(main, R.id.nav_contact).getComponent().getClassName());
    }
}
