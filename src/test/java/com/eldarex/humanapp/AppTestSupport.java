package com.eldarex.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.Constants;
import utils.Utilities;

/**
 * What the screen tests share: the main looper run until something happened, text typed into a
 * view, the latest dialog read and accepted, the next screen started as Android starts it.
 */
final class AppTestSupport {

    /** The chat domain of the environment this build targets. */
    static final String DOMAIN = Utilities.Companion.getAmbiente().equals(Constants.Productivo) ? "chat-prod.example" : "chat-dev.example";

    private AppTestSupport() {
    }

    /** Runs the main looper (where Retrofit and the chat threads post) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 35000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static MockWebServer answering(String... jsonBodies) throws Exception {
        MockWebServer server = new MockWebServer();
        for (String body : jsonBodies) {
            server.enqueue(new MockResponse().setBody(body).setHeader("Content-Type", "application/json"));
        }
        server.start();
        System.setProperty("humanapp.api.url", server.url("/").toString());
        return server;
    }

    /** The shown row of a contact list whose hidden idUser is that id, or null. */
    static View row(RecyclerView list, String id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (id.equals(((TextView) row.findViewById(R.id.idUser)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void stop(MockWebServer server) throws Exception {
        server.shutdown();
        System.clearProperty("humanapp.api.url");
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String dialogMessage(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a dialog, checks its message and accepts it. */
    static void acceptDialog(String message) {
        waitFor(() -> latestDialog() != null);
        assertEquals(message, dialogMessage(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that activity started, created as Android would create it. */
    static Activity next(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Stores the session a login leaves, for the account numCompany-employee. */
    static void session(String company, String numCompany, String employee) {
        RuntimeEnvironment.getApplication().getSharedPreferences("mysharedpref", 0).edit().putString("keycompany", company)
                .putString("keynumcompany", numCompany).putString("keyemployee", employee).commit();
    }

    /** A colleague: a second chat client, logged in to the chat stand-in, accepting every subscription. */
    static XMPPTCPConnection colleague(String user) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, null, null);
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, Constants.XmppPassword)
                .setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCustomSSLContext(tls)
                .setResource("test").build());
        Roster.getInstanceFor(connection).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        connection.connect().login();
        return connection;
    }

    /** Makes a and b contacts of each other, both ways, as the chat screens do. */
    static void befriend(String a, String b) throws Exception {
        XMPPTCPConnection first = colleague(a);
        XMPPTCPConnection second = colleague(b);
        Roster.getInstanceFor(first).createEntry(JidCreate.bareFrom(b + "@" + DOMAIN), null, null);
        Roster.getInstanceFor(second).createEntry(JidCreate.bareFrom(a + "@" + DOMAIN), null, null);
        waitFor(() -> Roster.getInstanceFor(first).isSubscribedToMyPresence(JidCreate.bareFromOrThrowUnchecked(b + "@" + DOMAIN))
                && Roster.getInstanceFor(second).isSubscribedToMyPresence(JidCreate.bareFromOrThrowUnchecked(a + "@" + DOMAIN)));
        first.disconnect();
        second.disconnect();
    }
}
