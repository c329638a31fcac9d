/*
 * Robolectric tests of the chat screen, the colleague search and the connection's lifecycle, run
 * against a local XMPP server at AppTestSupport.DOMAIN. A Smack connection from colleague plays
 * the other party. Tests create chat history by sending before the screen opens, then poll either
 * the RecyclerView or the app-wide connection in MyApplication with waitFor. Fixed sleeps cover
 * the gap between the history load and live delivery, and main-looper idling flushes posted
 * updates before exact counts are checked. One test points the chat host at a silent socket
 * through a system property and reloads the environment, restoring both in finally.
 */
package com.eldarex.humanapp;

import static com.eldarex.humanapp.AppTestSupport.DOMAIN;
import static com.eldarex.humanapp.AppTestSupport.acceptDialog;
import static com.eldarex.humanapp.AppTestSupport.answering;
import static com.eldarex.humanapp.AppTestSupport.befriend;
import static com.eldarex.humanapp.AppTestSupport.click;
import static com.eldarex.humanapp.AppTestSupport.colleague;
import static com.eldarex.humanapp.AppTestSupport.dialogMessage;
import static com.eldarex.humanapp.AppTestSupport.latestDialog;
import static com.eldarex.humanapp.AppTestSupport.row;
import static com.eldarex.humanapp.AppTestSupport.rowText;
import static com.eldarex.humanapp.AppTestSupport.session;
import static com.eldarex.humanapp.AppTestSupport.stop;
import static com.eldarex.humanapp.AppTestSupport.type;
import static com.eldarex.humanapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldarex.humanapp.ui.MyApplication;
import com.eldarex.humanapp.ui.activities.ChatActivity;
import com.eldarex.humanapp.ui.activities.ChatContactsActivity;
import com.eldarex.humanapp.ui.activities.UserListActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat, the colleague search and the connection care, against the chat stand-in, with a
 * second chat client playing the colleague.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Returns the text of view id in the holder bound at the given adapter position; it throws a
     * NullPointerException when that position is unbound, so callers wait for the holder first.
     */
    private static String message(RecyclerView list, int position, int id) {
        return rowText(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void theChatShowsTheHistorySendsAndReceives() throws Exception {
        // 305-10 sends first and then disconnects, so the server keeps an outgoing message for the
        // account the session will use.
        befriend("305-10", "305-11");
        XMPPTCPConnection me = colleague("305-10");
        ChatManager.getInstanceFor(me).chatWith(JidCreate.entityBareFrom("305-11@" + DOMAIN)).send("Hola Elena");
        me.disconnect();
        XMPPTCPConnection elena = colleague("305-11");
        // Smack calls the listener on its own thread while the test reads on the main thread,
        // hence a thread-safe list.
        List<String> received = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(elena).addIncomingListener((from, message, chat) -> received.add(message.getBody()));
        // This reply becomes the second, incoming history entry: history shows the sent message at
        // 0 and the received one at 1.
        ChatManager.getInstanceFor(elena).chatWith(JidCreate.entityBareFrom("305-10@" + DOMAIN)).send("Hola Diana");

        session("HUMANO", "305", "10");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("clv_num", "305-11").putExtra("username", "Elena");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Opening a chat stores its partner's id in the static ChatActivity.user2Active.
        assertEquals("305-11", ChatActivity.user2Active);
        RecyclerView list = chat.findViewById(R.id.reciclerChat);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Hola Elena", message(list, 0, R.id.txtSend));
        // Own messages show the right bubble and received ones the left, each in its own text
        // view.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.righMessage).getVisibility());
        assertEquals("Hola Diana", message(list, 1, R.id.txtReceived));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.leftMessage).getVisibility());

        // An empty field is refused with the minimum-size toast.
        click(chat, R.id.btnSend);
        assertEquals(chat.getString(R.string.msg_min_text_size), ShadowToast.getTextOfLatestToast());
        // 1001 characters are refused with the maximum-size toast, and the field is emptied, as
        // checked just below.
        type(chat, R.id.sendMessageEt, "x".repeat(1001));
        click(chat, R.id.btnSend);
        assertEquals(chat.getString(R.string.msg_max_text_size), ShadowToast.getTextOfLatestToast());
        assertEquals("", chat.<android.widget.EditText>findViewById(R.id.sendMessageEt).getText().toString());
        // Exactly 1000 characters pass, so the limit is inclusive: 1000 is sent and 1001 is
        // refused.
        type(chat, R.id.sendMessageEt, "x".repeat(1000));
        click(chat, R.id.btnSend);
        waitFor(() -> received.size() == 1);
        // The colleague receives all 1000 characters, so nothing was cut.
        assertEquals(1000, received.get(0).length());

        Thread.sleep(1000); // the screen registers its message listener just after the history
        // Sent after the listener is in place, this must arrive live, giving four rows: two from
        // history, the one just sent and this one.
        ChatManager.getInstanceFor(elena).chatWith(JidCreate.entityBareFrom("305-10@" + DOMAIN)).send("Nos vemos");
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("Nos vemos", message(list, 3, R.id.txtReceived));
        elena.disconnect();
    }

    @Test
    public void onALiveConnectionTheHistoryShowsEachMessageOnce() throws Exception {
        // Opening contacts first makes the shared connection live and authenticated before the
        // chat opens, so the chat reuses it.
        session("ELDAREX", "172", "2");
        Robolectric.buildActivity(ChatContactsActivity.class).setup();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getXMPPTCPConnection() != null && app.getXMPPTCPConnection().isAuthenticated());
        XMPPTCPConnection anibal = colleague("172-4");
        // Sent while 172-2 is online, the message could appear both in history and through the
        // live listener; the test requires exactly one row.
        ChatManager.getInstanceFor(anibal).chatWith(JidCreate.entityBareFrom("172-2@" + DOMAIN)).send("Oye, una pregunta");
        anibal.disconnect();

        Intent open = new Intent(app, ChatActivity.class).putExtra("clv_num", "172-4").putExtra("username", "Anibal");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RecyclerView list = chat.findViewById(R.id.reciclerChat);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The sleep lets a late duplicate arrive, and idling the main looper runs any pending row
        // insert before the exact count is checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void afterTheConnectionIsRestoredEachMessageShowsOnce() throws Exception {
        XMPPTCPConnection elena = colleague("305-11");
        session("HUMANO", "305", "10");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("clv_num", "305-11").putExtra("username", "Elena");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RecyclerView list = chat.findViewById(R.id.reciclerChat);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getXMPPTCPConnection() != null && app.getXMPPTCPConnection().isAuthenticated());
        AbstractXMPPConnection connection = app.getXMPPTCPConnection();
        // A fixed one-second reconnect delay keeps the wait short instead of relying on the
        // default backoff.
        ReconnectionManager.getInstanceFor(connection).setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
        ReconnectionManager.getInstanceFor(connection).setFixedDelay(1);
        Thread.sleep(1000); // the screen registers its message listener just after the history
        // Closing the raw socket by reflection drops the link without a clean disconnect, so
        // ReconnectionManager reconnects on its own.
        ReflectionHelpers.<Socket>getField(connection, "socket").close();
        // First wait until the drop is noticed, then until re-login; without the first wait
        // isAuthenticated could still be true from before the drop.
        waitFor(() -> !connection.isConnected());
        waitFor(connection::isAuthenticated);
        Thread.sleep(1000);

        // The count is taken after reconnecting; if the reconnection left two listeners, the next
        // message would add two rows instead of one.
        int shown = list.getAdapter().getItemCount();
        ChatManager.getInstanceFor(elena).chatWith(JidCreate.entityBareFrom("305-10@" + DOMAIN)).send("Sigues ahi?");
        waitFor(() -> list.getAdapter().getItemCount() > shown);
        Thread.sleep(500);
        // Idling flushes pending inserts, so a second insert from a duplicate listener would be
        // caught by the exact check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        elena.disconnect();
    }

    @Test
    public void aFoundColleagueIsSubscribedToAndChattedWith() throws Exception {
        // The search result includes numEmp 4, which is the session's own employee, yet only 172-1
        // is expected to show, so the screen leaves out the user's own entry.
        MockWebServer server = answering("{\"codigo\":\"0\",\"empleado\":["
                + "{\"nombreCompleto\":\"Anibal Ortiz Vega\",\"numEmp\":4},{\"nombreCompleto\":\"Ana Lopez Ruiz\",\"numEmp\":1}]}");
        XMPPTCPConnection ana = colleague("172-1");
        session("ELDAREX", "172", "4");
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class).setup().get();
        // The search box is used only once the initial loading indicator is gone.
        waitFor(() -> users.findViewById(R.id.progressContacts).getVisibility() == View.GONE);
        SearchView search = users.findViewById(R.id.searchViewUserList);
        // Of the two queries only one request is recorded; its body holds the last text wrapped in
        // percent signs, plus the company key and the employee number sent as a JSON number.
        search.setQuery("an", false);
        search.setQuery("ana", false);
        assertEquals("{\"claveCompania\":\"ELDAREX\",\"numEmp\":4,\"buscar\":\"%ana%\"}",
                server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals(1, server.getRequestCount());
        RecyclerView list = users.findViewById(R.id.reciclerUserList);
        // The row id 172-1 is built from the session's company number 172 and the result's numEmp
        // 1.
        waitFor(() -> row(list, "172-1") != null);
        assertEquals(1, list.getChildCount());
        assertEquals("Ana Lopez Ruiz", rowText(row(list, "172-1"), R.id.txtNameUser));

        // A real down/up touch pair at the row's centre, in window coordinates, is sent through
        // the root view, so the list's own touch handling runs instead of a direct performClick.
        View row = row(list, "172-1");
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent chat = shadowOf(users).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("172-1", chat.getCharSequenceExtra("clv_num").toString());
        // The tap also subscribes 172-4 to Ana's presence, which is visible in her roster.
        waitFor(() -> Roster.getInstanceFor(ana).isSubscribedToMyPresence(JidCreate.bareFromOrThrowUnchecked("172-4@" + DOMAIN)));
        ana.disconnect();
        stop(server);
    }

    @Test
    public void anAccountTheServerRefusesShowsTheLoginFailedDialog() {
        // Employee 99 is an account the chat server refuses.
        session("ELDAREX", "172", "99");
        Activity contacts = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
        acceptDialog(contacts.getString(R.string.msg_openfire_login_error));
        // Accepting the login-failed dialog finishes the contacts screen.
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void aServerThatNeverAnswersShowsTheConnectionDialog() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        try (ServerSocket silent = new ServerSocket(5222, 1, InetAddress.getByName("127.0.0.2"))) {
            new Thread(() -> {
                // The accepted socket is held open for 40 seconds so the client waits on a silent
                // server instead of being refused; errors once the test is over are ignored.
                try (Socket held = silent.accept()) {
                    Thread.sleep(40000);
                } catch (Exception ignored) {
                    // the test is over
                }
            }).start();
            // loadEnviroment is called by reflection so the app rereads the host property before
            // the session and screen connect.
            System.setProperty("humanapp.chat.host", "127.0.0.2");
            ReflectionHelpers.callInstanceMethod(app, "loadEnviroment");
            session("ELDAREX", "172", "2");
            Activity contacts = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
            waitFor(() -> latestDialog() != null);
            assertEquals(contacts.getString(R.string.msg_openfire_connection), dialogMessage(latestDialog()));
        } finally {
            // The normal host is restored in finally, so later tests reach the usual server even
            // if this one fails.
            System.setProperty("humanapp.chat.host", "127.0.0.1");
            ReflectionHelpers.callInstanceMethod(app, "loadEnviroment");
        }
    }

    @Test
    public void theConnectionStaysInTheBackgroundAndEndsWithTheLastScreen() {
        session("ELDAREX", "172", "2");
        ActivityController<ChatContactsActivity> contacts = Robolectric.buildActivity(ChatContactsActivity.class).setup();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getXMPPTCPConnection() != null && app.getXMPPTCPConnection().isAuthenticated());
        // The app sets the connection's reply timeout to 30000 ms.
        assertEquals(30000, app.getXMPPTCPConnection().getReplyTimeout());

        // Stopping a screen that is not finishing keeps the connection open in the background.
        contacts.pause().stop();
        assertTrue(app.getXMPPTCPConnection().isConnected());
        contacts.restart().resume();
        // Once the last screen is finishing, stopping it closes the connection.
        contacts.get().finish();
        contacts.pause().stop();
        assertFalse(app.getXMPPTCPConnection().isConnected());
    }
}
