/*
 * Runs a one-to-one chat screen between the logged-in employee and one contact over XMPP, using
 * the Smack library. onCreate reads views, shared preferences and intent extras to build both bare
 * JIDs, then an AsyncTask reuses or creates the connection held by the application object. Once
 * that connection is authenticated, a worker thread loads archived history through MAM, sets up
 * the roster and a subscription request, and registers a listener that appends messages from the
 * contact. The list mMessagesData is shared by worker threads and the UI, and all changes to it
 * run on the UI thread, with a fresh adapter set over the same list after each change. onResume
 * checks the connection again and reloads history, and onDestroy removes the listeners this screen
 * added.
 */
package com.eldarex.humanapp.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.venturessoft.human.views.DialogListener;
import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.MessagesData;
import com.eldarex.humanapp.ui.MyApplication;
import com.eldarex.humanapp.ui.adapter.ChatAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.SubscribeListener;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.mam.MamManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import utils.Constants;
import utils.Utilities;

public class ChatActivity extends AppCompatActivity implements ConnectionListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Intent extra keys read in loadData: the contact's key, which becomes the localpart of user2,
     * and the display name shown in the header.
     */
    private static final String PARAM_CLV_NUM_USER = "clv_num";
    private static final String PARAM_USER_NAME = "username";
    private static final String TAG_STATUS_CONNECTION = "statusConnection";
    /*========= SHARED PREFERENCES ================*/
    private static final String SHARED_PREF_NAME = "mysharedpref";
    private static final String KEY_COMP = "keycompany";
    private static final String KEY_NUM_COMP = "keynumcompany";
    private static final String KEY_EMP = "keyemployee";
    /**
     * Holds the contact key from the intent while this screen exists and is reset to "false" in
     * onDestroy; it is public and static, so other classes can read which conversation is open.
     */
    public static String user2Active = "false";
    TextView username;
    Button btnSend;
    EditText sendMessageEt;
    ImageView btnBack;
    ImageView btnAttach;
    RecyclerView recyclerChat;
    Roster roster;
    ProgressBar progressChatHistory;
    /**
     * Set to true in onPause and back to false in onResume, so it is true only while the screen is
     * not in the foreground.
     */
    boolean notificationEnabled = false;
    private String user1, user2, userLogin, password, usernameU2, company, employed, numCompany;
    /**
     * Starts true and is cleared by initRoster once the contact is found among the roster entries;
     * sendSuscription sends a subscribe request only while it is still true.
     */
    private Boolean sSuscription = true;
    private AbstractXMPPConnection mConnection;
    private ChatAdapter mChatAdapter;
    /**
     * Final so that each ChatAdapter built in this class wraps the same list instance; it is
     * cleared and filled by loadMessages and appended to by the send and receive paths.
     */
    private final ArrayList<MessagesData> mMessagesData = new ArrayList<>();
    /**
     * The three listener fields keep the registered instance so it can be removed before a new one
     * is added and again in onDestroy, which stops repeated connects from stacking duplicate
     * callbacks.
     */
    private IncomingChatMessageListener incomingListener;
    private RosterListener rosterListener;
    private SubscribeListener subscribeListener;

    /**
     * Static domain copied from the application in castData; it must be set before loadData
     * appends it to both JIDs.
     */
    private static String DOMAIN_BARE_FROM = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initView();
    }

    /**
     * The order matters: castData sets the domain and adapter, loadPreferences supplies numCompany
     * and employed, and only then can loadData build user1 and userLogin. Missing preference
     * values come back null, and string concatenation turns them into the text "null", for example
     * "null-null@D".
     */
    private void initView() {
        castData();
        loadPreferences();
        loadData();
        loadConnection();
        loadRecicler();
        listenButtons();
    }

    private void castData() {
        progressChatHistory = findViewById(R.id.progressChatHistory);
        btnBack = findViewById(R.id.btnBack);
        btnSend = findViewById(R.id.btnSend);
        mChatAdapter = new ChatAdapter(mMessagesData);
        sendMessageEt = findViewById(R.id.sendMessageEt);
        recyclerChat = findViewById(R.id.reciclerChat);
        DOMAIN_BARE_FROM = ((MyApplication) getApplication()).getDomainBareFrom();
    }

    private void loadConnection() {
        // Starts the connection work off the UI thread; ThreadConnection shows the progress view
        // first and continues on the UI thread when it finishes.
        new ThreadConnection().execute();
    }

    /**
     * Called from new threads started by both onResume and ThreadConnection, so the lock makes one
     * history load finish before the next begins. It must run off the UI thread because the MAM
     * query blocks until the server answers.
     */
    private synchronized void loadMessages() {
        // The clear is posted to the UI thread before any of this thread's row additions, and
        // posts from one thread run in order, so old rows are removed before new ones arrive.
        runOnUiThread(mMessagesData::clear);
        try {
            MamManager mamManager = MamManager.getInstanceFor(mConnection);
            boolean supported = mamManager.isSupported();
            Log.i("statusConnection", "mamManager.isSupported: : " + supported);


            if (supported) {
                showProgres();
                // Asks the server archive for the most recent page of messages exchanged with
                // user2, with a page size of 10000, and waits for the result.
                MamManager.MamQueryResult mamQueryResult = mamManager.mostRecentPage(JidCreate.from(user2), 10000);
                List<Forwarded> forwardedList = mamQueryResult.forwardedMessages;
                if (!mamQueryResult.forwardedMessages.isEmpty()) {
                    Log.i("mam", "message received" + ((Message) forwardedList.get(0).getForwardedStanza()).getBody());
                }
                for (Forwarded forwarded : forwardedList) {
                    Stanza st = forwarded.getForwardedStanza();
                    DelayInformation timestamp = forwarded.getDelayInformation();
                    // The archive's delay stamp gives the original send time, which is shown as
                    // "HH:mm" rather than the time of loading.
                    String dateFormated = returnDate(timestamp.getStamp());
                    if (st instanceof Message) {
                        String body = ((Message) st).getBody();
                        // The direction is taken from the recipient only. Its localpart is rebuilt
                        // with this app's domain, so a "to" of "12-678@host/phone" becomes
                        // "12-678@D". A match with user2 means this user sent it and a match with
                        // user1 means it was received. Any other recipient is skipped.
                        String jsu = st.getTo().toString();
                        jsu=jsu.split("@")[0];
                        jsu=jsu+"@"+DOMAIN_BARE_FROM;
                        if (jsu.equals(user2)) {
                            runOnUiThread(() -> {
                                MessagesData mMessageData = new MessagesData(Constants.Send, body, dateFormated);
                                mMessagesData.add(mMessageData);
                            });

                        } else if (jsu.equals(user1)){
                            Log.d(TAG, "********received********"+jsu);
                            runOnUiThread(() -> {
                                MessagesData mMessageData = new MessagesData(Constants.Received, body, dateFormated);
                                mMessagesData.add(mMessageData);
                            });
                        }
                    }
                }
                // After the loop, a new adapter over the filled list is attached and the list
                // scrolls to the end. This is posted after all the row additions, so they are
                // already in the list when it runs.
                runOnUiThread(() -> {
                    mChatAdapter = new ChatAdapter(mMessagesData);
                    recyclerChat.setAdapter(mChatAdapter);
                    recyclerChat.post(() -> recyclerChat.smoothScrollToPosition(mChatAdapter.getItemCount()));
                });
            }
        } catch (SmackException ex) {
            //disconected
        } catch (InterruptedException | XmppStringprepException | XMPPException.XMPPErrorException e) {
            // Smack connection failures are swallowed in the branch above; these exceptions are
            // printed. In both cases execution continues to hideProgress.
            e.printStackTrace();
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown, so callers further up can still see it.
                Thread.currentThread().interrupt();
            }
        }
        // Runs after success or any caught exception, so the list becomes visible and touch input
        // is unblocked even when the query fails.
        hideProgress();
    }

    /**
     * Formats the time in the device's default time zone as zero-padded 24-hour "HH:mm" and drops
     * the date and seconds. For example, 9:05 becomes "09:05" and 14:30 becomes "14:30".
     */
    private String returnDate(Date date){
        String dateFormated;
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        int hora = mCalendar.get(Calendar.HOUR_OF_DAY);
        String hourStr = String.valueOf(hora);
        int minute = mCalendar.get(Calendar.MINUTE);
        String minuteStr = String.valueOf(minute);
        dateFormated=((hora<10) ? "0"+hora : hourStr)+":"+((minute<10) ? "0"+minuteStr : minuteStr);
        return dateFormated;
    }

    /**
     * Back returns to the contacts screen and finishAffinity closes the activities of this task,
     * so this chat is not left on the back stack.
     */
    private void listenButtons() {
        btnBack = findViewById(R.id.btnBack);
        btnSend = findViewById(R.id.btnSend);
        btnAttach = findViewById(R.id.btnAttach);
        btnBack.setOnClickListener(view -> {
            startActivity(new Intent(ChatActivity.this, ChatContactsActivity.class));
            finishAffinity();
        });
        btnSend.setOnClickListener(view -> {
            String msgToSend = sendMessageEt.getText().toString().trim();
            // Length is measured after trimming. Text of 1 to 1000 characters is sent, with the
            // field cleared only if the send works.
            if (msgToSend.length() > 0 && msgToSend.length() <= 1000) {
                sendMessage(msgToSend, user2);
            }
            // Text longer than 1000 characters is neither sent nor kept: the field is emptied and
            // a size warning is shown.
            if (msgToSend.length() > 1000) {
                sendMessageEt.setText("");
                Toast.makeText(this, getString(R.string.msg_max_text_size), Toast.LENGTH_SHORT).show();
            }
            // Input made only of whitespace trims to length 0 and gets the minimum-size warning.
            if (msgToSend.length() == 0) {
                Toast.makeText(this, getString(R.string.msg_min_text_size), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadRecicler() {
        LinearLayoutManager lmanager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // field.
        lmanager.setStackFromEnd(true);
        DividerItemDecoration decoration = new DividerItemDecoration(this, lmanager.getOrientation());
        recyclerChat.addItemDecoration(decoration);
        recyclerChat.setLayoutManager(lmanager);
        recyclerChat.setAdapter(mChatAdapter);
        // When the list's bottom edge moves up, because the view was resized smaller, the list
        // jumps to the newest message so it stays visible above the input.
        recyclerChat.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom < oldBottom) {
                System.out.println("La posicion es " + mChatAdapter.getItemCount());
                adjustScroll();
            }
        });
    }

    private void adjustScroll() {
        // The guard keeps an empty list from asking for position -1. The scroll is posted so it
        // runs after the adapter just set has laid out its rows.
        if (mChatAdapter.getItemCount() > 0) {
            recyclerChat.post(() -> recyclerChat.smoothScrollToPosition(mChatAdapter.getItemCount() - 1));
        }
    }

    private void loadData() {
        username = findViewById(R.id.txtUsername);
        // The display name comes straight from the intent and is also used by initRoster as the
        // contact's roster name.
        usernameU2 = getIntent().getStringExtra(PARAM_USER_NAME);
        username.setText(usernameU2);

        // For example, numCompany "12", employed "345" and domain "D" give user1 "12-345@D" and
        // userLogin "12-345". A clv_num of "12-678" gives user2 "12-678@D".
        user1 = numCompany + "-" + employed+"@"+DOMAIN_BARE_FROM;
        user2 = getIntent().getStringExtra(PARAM_CLV_NUM_USER) + "@"+DOMAIN_BARE_FROM;
        System.out.println("El usuario es:  " + user2);
        userLogin = numCompany + "-" + employed;
        password = Constants.XmppPassword;
        user2Active = getIntent().getStringExtra(PARAM_CLV_NUM_USER);
    }

    private void loadPreferences() {
        SharedPreferences sp = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        company = sp.getString(KEY_COMP, null);
        employed = sp.getString(KEY_EMP, null);
        numCompany = sp.getString(KEY_NUM_COMP, null);
    }

    /**
     * Smack calls this when the socket connects; the login happens here, on Smack's calling
     * thread. The SASL changes are static and apply to every connection in the process: PLAIN is
     * allowed and DIGEST-MD5 is excluded from negotiation.
     */
    @Override
    public void connected(final XMPPConnection connection) {
        Log.i(TAG, "Connected");
        try {
            SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
            SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
            // login() with no arguments uses the credentials already held by the connection's
            // configuration.
            mConnection.login();

            if (mConnection.isAuthenticated() && mConnection.isConnected()) {
                // The first initRoster clears sSuscription if the contact is already in the
                // roster, so sendSuscription skips the request. The last call runs after any
                // request was sent, so a new entry can get its name.
                initRoster();
                sendSuscription();
                initRoster();
                Log.e(TAG, "run: auth done and connected successfully");

                ChatManager chatManager = ChatManager.getInstanceFor(mConnection);
                // Removing the stored listener before adding the new one leaves one active
                // listener even when connected fires again after a reconnect.
                chatManager.removeIncomingListener(incomingListener);
                chatManager.addIncomingListener(incomingListener = (from, message, chat1) -> {
                    Log.e(TAG, "New message from " + from + ": " + message.getBody());
                    // Only messages whose bare sender equals user2 are shown; messages from other
                    // contacts are ignored on this screen. They are stamped with the device's
                    // arrival time.
                    if (from.toString().equals(user2)) {
                        String dateFormated = returnDate(new Date());
                        MessagesData mMessageDat = new MessagesData(Constants.Received, message.getBody(), dateFormated);
                        runOnUiThread(() -> {
                            mMessagesData.add(mMessageDat);
                            mChatAdapter = new ChatAdapter(mMessagesData);
                            recyclerChat.setAdapter(mChatAdapter);
                            adjustScroll();
                        });
                    }
                });
            }
        } catch (XMPPException | SmackException | IOException | InterruptedException e) {
            e.printStackTrace();
            // A login failure shows a dialog whose accept button closes this screen, because
            // chatting is not possible without a session.
            runOnUiThread(() -> Utilities.Companion.showDialog(getString(R.string.notification),
                    getString(R.string.msg_openfire_login_error),
                    getString(R.string.accept),
                    this, new DialogListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    }));
            Log.e(TAG, String.valueOf(e.getMessage()));

            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }

        }
    }

    /**
     * Throws XmppStringprepException when user2 is not a valid JID. Connection and interruption
     * errors while sending are logged and not rethrown, so callers continue with their next step.
     */
    private void sendSuscription() throws XmppStringprepException {
        if (sSuscription) {
            System.out.println("Entro a la suscripcion: ");
            Presence presence;
            Jid jid = JidCreate.from(user2);
            // A subscribe presence asks the contact's server for permission to see the contact's
            // presence; initRoster then runs again to refresh the entries after the request.
            presence = new Presence(Presence.Type.subscribe);
            presence.setTo(jid);
            try {
                mConnection.sendStanza(presence);
                initRoster();
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                Log.i("sendSuscription", String.valueOf(e.getMessage()));
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            } catch (XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the current roster for the contact, then sets how incoming subscription requests are
     * handled. It registers this screen's roster listeners and blocks until the roster is loaded
     * when it has not been loaded yet.
     */
    private void initRoster() throws XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
        // Get roster
        roster = Roster.getInstanceFor(mConnection);
        for (RosterEntry entry : roster.getEntries()) {
            Log.i(TAG, "Usuarios suscritos: " + entry + " usuario2 =" + user2);

            if (entry.getJid().toString().equals(user2)) {
                System.out.println("Entro a la suscripcion: 2");
                // Renaming the entry to the intent's display name updates the roster item on the
                // server. Finding the entry also marks the subscription as already done.
                entry.setName(usernameU2);
                sSuscription = false;
            }
        }

        // With accept_all, Smack accepts incoming subscription requests without asking the app.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        roster.removeSubscribeListener(subscribeListener);
        // Approves each request and also asks for a subscription back when one is needed. The
        // company-prefix check returns the same answer in both branches, so every sender gets that
        // answer.
        roster.addSubscribeListener(subscribeListener = (from, subscribeRequest) -> {
            String jsu = from.toString();
            jsu = jsu.split("-")[0];
            if (company.equals(jsu)) {
                return SubscribeListener.SubscribeAnswer.ApproveAndAlsoRequestIfRequired;
            } else {
                return SubscribeListener.SubscribeAnswer.ApproveAndAlsoRequestIfRequired;
            }
        });
        // The roster listener has only empty callbacks. It is still removed and added again so
        // that only one instance is registered at a time.
        roster.removeRosterListener(rosterListener);
        roster.addRosterListener(rosterListener = new RosterListener() {
            @Override
            public void entriesAdded(Collection<Jid> addresses) {
            }

            @Override
            public void entriesUpdated(Collection<Jid> addresses) {
            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {
            }

            @Override
            public void presenceChanged(Presence presence) {
            }
        });

        // Reload the roster if it hasn't been loaded yet
        boolean isLoaded = roster.isLoaded();
        // reloadAndWait blocks until the server's roster arrives. Its failures are logged so that
        // later steps still run, with the roster possibly incomplete.
        if (!isLoaded) {
            try {
                roster.reloadAndWait();
            } catch (SmackException.NotLoggedInException e) {
                Log.i(TAG, "NotLoggedInException");
                e.printStackTrace();
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                Log.i(TAG, "NotConnectedException");
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }

    }

    /**
     * Hides the progress view again once login succeeds, including a resumed session.
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        hideProgress();
        Log.i(TAG_STATUS_CONNECTION, "USER CONNECTED");
    }

    @Override
    public void connectionClosed() {
        hideProgress();
        Log.i(TAG_STATUS_CONNECTION, "CLOSED CONNECTION");
        // After a normal close, automatic reconnection is turned on for this connection through
        // Smack's ReconnectionManager, which is shared per connection.
        ReconnectionManager reconnectionManager =
                ReconnectionManager.getInstanceFor(mConnection);
        reconnectionManager.enableAutomaticReconnection();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        hideProgress();
        Log.i(TAG_STATUS_CONNECTION, "ERROR: " + e.getLocalizedMessage());
        // Same as connectionClosed, for a close caused by an error; the error text is logged
        // first.
        ReconnectionManager reconnectionManager =
                ReconnectionManager.getInstanceFor(mConnection);
        reconnectionManager.enableAutomaticReconnection();
    }

    /**
     * Called from the send button on the UI thread, so chat.send runs there. The input is cleared
     * and the row added only after send returns without an exception, so failed text stays in the
     * field.
     */
    private void sendMessage(String msg, String receiverJid) {
        EntityBareJid parsedJid = null;
        try {
            parsedJid = JidCreate.entityBareFrom(receiverJid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        if (mConnection != null) {
            // chatWith gets or creates the chat with the contact; the message goes out with type
            // "chat" and only a body.
            Chat chat = ChatManager.getInstanceFor(mConnection).chatWith(parsedJid);
            Message message = new Message();
            message.setType(Message.Type.chat);
            message.setBody(msg);
            try {
                chat.send(message);
                sendMessageEt.setText("");
                String dateFormated = returnDate(new Date());
                MessagesData mMessageData = new MessagesData(Constants.Send, msg, dateFormated);
                mMessagesData.add(mMessageData);
                mChatAdapter = new ChatAdapter(mMessagesData);
                recyclerChat.setAdapter(mChatAdapter);
                adjustScroll();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                // A not-authorized failure gets the login error dialog; any other not-connected
                // failure shows the exception's own message.
                if (Objects.requireNonNull(e.getMessage()).contains("not-authorized")) {
                    runOnUiThread(() -> Utilities.Companion.showDialog(getString(R.string.notification),
                            getString(R.string.msg_openfire_login_error),
                            getString(R.string.accept),
                            this, new DialogListener() {
                                @Override
                                public void onNegativeButtonClicked() {

                                }

                                @Override
                                public void onPositiveButtonClicked() {

                                }
                            }));
                } else {
                    runOnUiThread(() -> Utilities.Companion.showDialog(getString(R.string.notification),
                            Objects.requireNonNull(e.getLocalizedMessage()),
                            getString(R.string.accept),
                            this, new DialogListener() {
                                @Override
                                public void onNegativeButtonClicked() {

                                }

                                @Override
                                public void onPositiveButtonClicked() {

                                }
                            }));
                }
            } catch (InterruptedException e) {
                Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                Thread.currentThread().interrupt();
            }
        } else {
            // With no connection yet, for example while ThreadConnection is still running, the
            // user is told the server connection is missing.
            runOnUiThread(() -> Utilities.Companion.showDialog(getString(R.string.notification),
                    getString(R.string.msg_openfire_connection),
                    getString(R.string.accept),
                    this, new DialogListener() {
                        @Override
                        public void onNegativeButtonClicked() {

                        }

                        @Override
                        public void onPositiveButtonClicked() {

                        }
                    }));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notificationEnabled = false;
        // Each return to the foreground checks the connection again and reloads history, so
        // messages that arrived while paused are fetched from the archive.
        validateConnection();
    }

    /**
     * Does nothing while mConnection is still null; the ThreadConnection started in onCreate
     * handles that case.
     */
    private void validateConnection() {
        if (mConnection != null) {
            Log.i(TAG, "Valida la conexion a smack" + mConnection.isConnected());
            if (mConnection.isConnected() && mConnection.isAuthenticated()) {
                Log.i(TAG, "ChatActivity ---- Existe conexion a smack");
                new Thread(this::loadMessages).start();
            } else {
                Log.i(TAG, "ChatActivity ----  Se habilito la reconexion a smack");
                // The history load starts at once, in parallel with the new connection task.
                // loadMessages catches Smack failures, and onPostExecute starts another load after
                // login succeeds.
                loadConnection();
                new Thread(this::loadMessages).start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        notificationEnabled = true;
    }

    /**
     * Safe to call from worker threads because the work is posted to the UI thread.
     * FLAG_NOT_TOUCHABLE blocks all touches until hideProgress clears it.
     */
    public void showProgres() {
        runOnUiThread(() -> {
            progressChatHistory.setVisibility(View.VISIBLE);
            recyclerChat.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }

    public void hideProgress() {
        runOnUiThread(() -> {
            progressChatHistory.setVisibility(View.GONE);
            recyclerChat.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }

    /**
     * System back does the same as the back button: open the contacts screen and close this task's
     * activities.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ChatActivity.this, ChatContactsActivity.class));
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the open-conversation marker and removes only the listeners this screen added.
        // The connection belongs to the application object and is not disconnected here.
        user2Active = "false";
        if (mConnection != null) {
            mConnection.removeConnectionListener(this);
            ChatManager.getInstanceFor(mConnection).removeIncomingListener(incomingListener);
        }
        if (roster != null) {
            roster.removeSubscribeListener(subscribeListener);
            roster.removeRosterListener(rosterListener);
        }
    }

    /**
     * An inner class, so it holds this activity and can reach its fields; the annotation silences
     * the warning about that reference.
     */
    @SuppressLint("StaticFieldLeak")
    public class ThreadConnection extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgres();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The result is true when a usable connection exists. An existing authenticated
            // connection is reused as is; otherwise the application builds and logs in a new one,
            // with this activity as its listener.
            Boolean boolThread = false;
            if (((MyApplication) getApplication()).getXMPPTCPConnection() != null) {
                System.out.println(" EXISTE CONEXION PREVIA--- CONECTAR A LA CONEXION ACTUAL");
                mConnection = ((MyApplication) getApplication()).getXMPPTCPConnection();
                if (mConnection.isAuthenticated()) {
                    boolThread = true;
                } else {
                    boolThread = ((MyApplication) getApplication()).initializeXMPPTCPConnection(userLogin, password, ChatActivity.this);
                }
            } else {
                System.out.println("NO EXISTE CONEXION PREVIA--- CREA UNA");
                boolThread = ((MyApplication) getApplication()).initializeXMPPTCPConnection(userLogin, password, ChatActivity.this);
            }
            return boolThread;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            hideProgress();
            // Every setup step below runs on a new thread because each one blocks on the network.
            // Each step's exceptions are printed and the next step still runs, in the same order
            // as in connected.
            if (aBoolean) {
                // The connection that was just logged in, with this screen listening to it.
                mConnection = ((MyApplication) getApplication()).getXMPPTCPConnection();
                // Registers this activity for connect, close and error callbacks on the connection
                // it now uses.
                mConnection.addConnectionListener(ChatActivity.this);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        loadMessages();
                        try {
                            initRoster();
                        } catch (XMPPException.XMPPErrorException e) {
                            e.printStackTrace();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (SmackException.NoResponseException e) {
                            e.printStackTrace();
                        }
                        try {
                            sendSuscription();
                        } catch (XmppStringprepException e) {
                            e.printStackTrace();
                        }
                        try {
                            initRoster();
                        } catch (XMPPException.XMPPErrorException e) {
                            e.printStackTrace();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (SmackException.NoResponseException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "run: auth done and connected successfully");
                        ChatManager chatManager = ChatManager.getInstanceFor(mConnection);
                        chatManager.removeIncomingListener(incomingListener);
                        // Uses the same listener field as connected, so whichever of the two runs
                        // second replaces the first listener instead of adding another.
                        chatManager.addIncomingListener(incomingListener = (from, message, chat1) -> {
                            Log.e(TAG, "New message from " + from + ": " + message.getBody());
                            if (from.toString().equals(user2)) {
                                String dateFormated = returnDate(new Date());
                                MessagesData mMessageDat = new MessagesData(Constants.Received, message.getBody(), dateFormated);
                                runOnUiThread(() -> {
                                    mMessagesData.add(mMessageDat);
                                    mChatAdapter = new ChatAdapter(mMessagesData);
                                    recyclerChat.setAdapter(mChatAdapter);
                                    adjustScroll();
                                });
                            }
                        });
                    }
                };
                thread.start();
            }
        }
    }

}
