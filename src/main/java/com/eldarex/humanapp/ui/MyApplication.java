/*
 * Holds the application's single XMPP chat connection and tracks whether any activity is visible.
 * At startup the server domain and host are chosen from the environment. Activity start and stop
 * callbacks then keep a count of visible activities, and the connection closes once the last
 * visible activity stops while finishing. A screen calls initializeXMPPTCPConnection with
 * credentials, which builds, connects and logs in a new connection, replaces the old one and
 * reports failures as dialogs on that activity. Other code reads the connection through
 * getXMPPTCPConnection and can look up names with getUsername, which needs that connection logged
 * in.
 */
package com.eldarex.humanapp.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.request.IQSearchFriend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.search.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import utils.Constants;
import utils.Utilities;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getSimpleName();
    private static final String TAG_SMACKEXCEPTION = "SmackException";
    private static final String TAG_STATUS_CONNECTION = "statusConnection";

    /**
     * Built once from the platform's default trust store on the first getSSLContext call and
     * reused by every later call; being static, it outlives any single connection.
     */
    private static TrustManager[] trustManagers;

    private static final String RESOURCE = "Android";
    /**
     * Default domain and host; loadEnviroment may overwrite both at startup, and since they are
     * static, getDomainBareFrom and every later connection see the replaced values.
     */
    private static String DOMAIN_BARE_FROM = "chat-dev.example";
    private static String IPADDRESS = "192.168.0.81";

    /**
     * Number of activities started but not yet stopped; it rises in onActivityStarted and falls in
     * onActivityStopped.
     */
    private int mVisibleCount;
    /**
     * Starts false, so the first activity start logs nothing; it only turns true when the count
     * drops to zero without the last activity finishing.
     */
    private boolean mInBackground;
    /**
     * Latest connection made by initializeXMPPTCPConnection, or null before the first call; the
     * lifecycle callback, the listeners and getUsername all act on this field.
     */
    private AbstractXMPPConnection mConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity exists, so the server settings are fixed before
        // initializeXMPPTCPConnection can read them.
        loadEnviroment();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mVisibleCount++;
                // Example: the app is in the background with a count of 0; an activity starts, the
                // count becomes 1, and the flag clears with a foreground log.
                if (mInBackground && mVisibleCount > 0) {
                    mInBackground = false;
                    Log.i(TAG, "App in foreground");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mVisibleCount--;

                // Zero means no activity is visible. Example: A and B are started (count 2); A
                // stops (1) and nothing happens. If B then stops while finishing (0), the
                // connection closes; if it stops without finishing, the app is only marked as in
                // the background.
                if (mVisibleCount == 0) {
                    if (activity.isFinishing()) {
                        if (mConnection != null) {
                            // Disconnects only a connection in use; one that never connected or is
                            // already closed is left alone.
                            if (mConnection.isAuthenticated() || mConnection.isConnected()) {
                                mConnection.disconnect();
                            }
                        }
                    } else {
                        mInBackground = true;
                        Log.i(TAG, "App in background");
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void loadEnviroment() {
        // Case labels must be compile-time constants; a value that matches no case keeps whatever
        // domain and host the fields already held.
        switch (Utilities.Companion.getAmbiente()) {
            case Constants.Productivo :
                DOMAIN_BARE_FROM = "chat-prod.example";
                IPADDRESS = "203.0.113.10";
                break;
            case Constants.Desarrollo :
                // keeps the default server
                break;
            case Constants.DevTest:
                DOMAIN_BARE_FROM = "chat-dev.example";
                IPADDRESS = "192.168.0.81";
                break;
            case Constants.ControlCalidad :
                DOMAIN_BARE_FROM = "chat-dev.example";
                IPADDRESS = "192.168.0.86";
                break;
        }
        // The setting "humanapp.chat.host" points the chat at another host, such as this machine.
        IPADDRESS = System.getProperty("humanapp.chat.host", IPADDRESS);
    }

    /**
     * Returns true only when login leaves the connection both authenticated and connected; every
     * other path returns false. Connect and login block on the network, so the call waits for the
     * server. Dialogs go through context.runOnUiThread so they reach the UI thread from whatever
     * thread runs this method.
     */
    public Boolean initializeXMPPTCPConnection(String username, String password, Activity context) {
        InetAddress addr = null;
        Log.i(TAG, IPADDRESS);
        try {
            // An unknown host leaves addr null, and the configuration is then built with that null
            // host address.
            addr = InetAddress.getByName(IPADDRESS);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        DomainBareJid domainBareJid = null;

        try {
            domainBareJid = JidCreate.domainBareFrom(DOMAIN_BARE_FROM);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        // These SASL settings are static and apply to every connection in the process: PLAIN is
        // allowed and DIGEST-MD5 is not offered.
        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        // Sets stream management as the default for connections created afterwards, alongside the
        // per-connection switch set below.
        XMPPTCPConnection.setUseStreamManagementDefault(true);

        XMPPTCPConnectionConfiguration config = null;
        XMPPTCPConnection connection = null;
        try {
            XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();
            SSLContext sslContext = getSSLContext();
            // Uses port 5222 with security mode required, so the connection fails rather than
            // continuing without TLS; TLS uses the context from getSSLContext.
            config = configBuilder
                    .setUsernameAndPassword(username, password)
                    .setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setXmppDomain(domainBareJid)
                    .setHostAddress(addr)
                    .setSendPresence(true)
                    .setCompressionEnabled(false)
                    .setCustomSSLContext(sslContext)
                    .setResource(RESOURCE)
                    .build();

            connection = new XMPPTCPConnection(config);
            // The reply timeout is in milliseconds, so synchronous requests wait up to 30 s;
            // resumption lets a dropped stream resume, with a preferred window of 5 s.
            connection.setReplyTimeout(30000);
            connection.setUseStreamManagement(true);
            connection.setUseStreamManagementResumption(true);
            connection.setPreferredResumptionTime(5);
            ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
            reconnectionManager.enableAutomaticReconnection();
            PingManager pingManager = PingManager.getInstanceFor(connection);
            // PingManager keeps one instance per connection, so this 60 s interval is replaced by
            // 300 s once login succeeds.
            pingManager.setPingInterval(60);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getXMPPTCPConnection returns this instance, the one created by the latest call; the one
        // it replaces is closed.
        if (mConnection != null) {
            mConnection.disconnect();
        }
        mConnection = connection;
        try {
            // Registered before connect so the events of the first attempt are logged;
            // connectionClosedOnError also hands off to validateConnection.
            mConnection.addConnectionListener(new ConnectionListener() {
                @Override
                public void connected(XMPPConnection connection) {
                    Log.i(TAG_STATUS_CONNECTION, "My APPLICATTION ---- USER CONNECTED");
                }

                @Override
                public void authenticated(XMPPConnection connection, boolean resumed) {
                    Log.i(TAG_STATUS_CONNECTION, "My APPLICATTION ---- USER AUTENTICATE: ");
                }

                @Override
                public void connectionClosed() {
                    Log.i(TAG_STATUS_CONNECTION, "My APPLICATTION ----CLOSED CONNECTION");
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    validateConnection();
                    Log.i(TAG_STATUS_CONNECTION, "ERROR: " + e.getLocalizedMessage());
                    Log.i(TAG_STATUS_CONNECTION, "ERROR: " + e.getMessage());
                }
            });


            // Failures from connect skip the inner catch and reach the outer handlers below, where
            // the timeout dialog is shown.
            mConnection.connect();
            try {
                mConnection.login();
                if (mConnection.isAuthenticated() && mConnection.isConnected()) {
                    Log.e(TAG, "run: auth done and connected successfully");
                    try {
                        // Sends the same search request three ways: blocking for a reply,
                        // asynchronously, and with a response callback. The blocking call's
                        // exceptions are caught here, so login still counts as success.
                        IQSearchFriend iqSearchFriend = new IQSearchFriend();
                        System.out.println(iqSearchFriend.toXML("NAMESPACE"));
                        System.out.println(iqSearchFriend.toString());
                        System.out.println(mConnection.getUser());
                        mConnection.sendIqRequestAndWaitForResponse(iqSearchFriend);
                        mConnection.sendIqRequestAsync(iqSearchFriend);
                        // The filter logs each outgoing stanza and returns false, so the
                        // interceptor callback is not run and the logging happens inside accept.
                        mConnection.addStanzaInterceptor(new StanzaListener() {
                            @Override
                            public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
                                Log.i("Send IQ with Response", "****** message " + packet);
                            }
                        }, new StanzaFilter() {
                            @Override
                            public boolean accept(Stanza stanza) {
                                Log.i("Send IQ with Response", "****** message " + stanza);
                                return false;
                            }
                        });

                        mConnection.sendIqWithResponseCallback(iqSearchFriend, new StanzaListener() {
                            @Override
                            public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
                                Log.i("Send IQ with Response", "****** message " + packet);
                            }
                        });
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (XMPPException.XMPPErrorException e) {
                        e.printStackTrace();
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    }
                    // After login, pings every 300 s (5 min). A failed ping closes the connection
                    // and connects and logs in again on the same object.
                    PingManager pingManager = PingManager.getInstanceFor(mConnection);
                    pingManager.setPingInterval(300);
                    // Registered on every successful login; the listener reads the field
                    // mConnection, so it acts on whichever connection is current when a ping
                    // fails.
                    pingManager.registerPingFailedListener(new PingFailedListener() {
                        @Override
                        public void pingFailed() {
                            if (mConnection != null) {
                                mConnection.disconnect();
                            }
                            try {
                                if (mConnection != null) {
                                    mConnection.connect();
                                    mConnection.login();
                                }
                            } catch (SmackException | IOException | XMPPException | InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;

                } else {
                    // Reached when login returns without both flags set; control then falls
                    // through to return false.
                    Log.i(TAG_STATUS_CONNECTION, "Yey! We're connected to the Xmpp server!");
                }
            } catch (XMPPException e) {
                // The not-authorized condition signals rejected credentials and gets the login
                // dialog; any other XMPP error shows its own message in a generic dialog.
                if (Objects.requireNonNull(e.getMessage()).contains("not-authorized")) {
                    context.runOnUiThread(() -> Utilities.Companion.showDialog(getString(R.string.notification),
                            getString(R.string.msg_openfire_login_error), getString(R.string.accept), context, new LoginFailedDialogListener(this, context)));
                } else {
                    Log.i(TAG, "XMPPException-Message: " + Arrays.toString(e.getStackTrace()));
                    context.runOnUiThread(() -> Utilities.Companion.showDialog(getString(R.string.notification),
                            Objects.requireNonNull(e.getLocalizedMessage()), getString(R.string.accept), context, new XmppErrorDialogListener(this, context)));
                }
                e.printStackTrace();
            } catch (SmackException | IOException e) {
                e.printStackTrace();
            }
        } catch (SmackException e) {
            // Only errors from connect or listener setup arrive here. A message containing timeout
            // or failed to connect shows the connection dialog; any other message is only logged.
            Log.i(TAG_SMACKEXCEPTION, Objects.requireNonNull(e.getMessage()));
            Log.i(TAG_SMACKEXCEPTION, Objects.requireNonNull(e.getLocalizedMessage()));
            e.printStackTrace();
            if (e.getLocalizedMessage().contains("timeout") || e.getLocalizedMessage().contains("failed to connect")) {
                context.runOnUiThread(() -> Utilities.Companion.showDialog(getString(R.string.notification),
                        getString(R.string.msg_openfire_connection), getString(R.string.accept), context, new ConnectionErrorDialogListener(this, context)));
            }
        } catch (IOException | XMPPException | InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that was cleared when the exception was thrown, so code
            // higher up on this thread can still see it.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        return false;
    }

    /**
     * Each call builds a new TLS context with a fresh SecureRandom but the cached trust managers;
     * passing a null KeyStore to init selects the platform's default trust store.
     */
    private SSLContext getSSLContext() {
        // Use the platform's default trust managers and install them
        SSLContext sContext = null;
        try {
            if (trustManagers == null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                trustManagers = tmf.getTrustManagers();
            }
            sContext = SSLContext.getInstance("TLS");
            sContext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            Log.e("SSLContext", e.toString());
        }
        // Also makes this context the default for every HttpsURLConnection in the process, not
        // only the chat connection.
        HttpsURLConnection.setDefaultSSLSocketFactory(sContext.getSocketFactory());
        return sContext;
    }

    /**
     * Null until initializeXMPPTCPConnection runs; the returned connection may be disconnected,
     * for example after a failed connect.
     */
    public AbstractXMPPConnection getXMPPTCPConnection() {
        return mConnection;
    }

    public String getDomainBareFrom() {
        Log.i(TAG, "La conexion" + DOMAIN_BARE_FROM);
        return DOMAIN_BARE_FROM;
    }

    /**
     * Called from connectionClosedOnError. When the link is down, it re-enables reconnection for
     * the current connection and makes automatic reconnection the default for connections created
     * later.
     */
    private void validateConnection() {
        if (mConnection != null) {
            Log.i(TAG, "Valida la conexion a smack" + mConnection.isConnected());
            if (mConnection.isConnected()) {
                Log.i(TAG, "Existe conexion a smack");
            } else {
                Log.i(TAG, "Se habilito la reconexion a smack");
                ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
                ReconnectionManager.setEnabledPerDefault(true);
            }
        }
    }

    /**
     * Needs mConnection logged in. Queries the search service named search. plus the domain, and
     * the first row with a non-blank Name wins. Example: rows whose Name is a space and then X
     * return X. Search failures propagate as the declared exceptions.
     */
    public String getUsername(String username) throws XmppStringprepException, XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
        UserSearchManager userSearchManager = new UserSearchManager(mConnection);
        DomainBareJid searchService = JidCreate.domainBareFrom("search." + DOMAIN_BARE_FROM);
        Form searchForm = userSearchManager.getSearchForm(searchService);
        Form answerForm = searchForm.createAnswerForm();
        // Setting Username to true selects the field to search in; the search field carries the
        // text to match.
        answerForm.setAnswer("Username", true);
        answerForm.setAnswer("search", username);
        ReportedData data = userSearchManager.getSearchResults(answerForm, searchService);
        List<ReportedData.Row> rows = data.getRows();
        System.out.println("data is "  + data.getColumns().get(0).getVariable());
        for (ReportedData.Row row : rows) {
            Log.i("NAME","searchUsers Username 'Uknow'Username : " + row.getValues("Username").get(0) + "  , Name : " + row.getValues("Name").get(0));
            String searchname = row.getValues("Name").get(0).toString();
            if (!searchname.trim().isEmpty()) {
                return searchname;
            }
        }
        // Returned when there are no rows or every Name is blank.
        return "E";
    }
}
