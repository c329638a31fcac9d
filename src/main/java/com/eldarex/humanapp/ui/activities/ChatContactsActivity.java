/*
 * Shows the signed-in user's XMPP contacts (via the Smack library) in a searchable list, with each
 * contact's online status, and keeps that list current. Start-up reads the stored account values,
 * builds the XMPP user name, and runs a background task that connects through the application
 * object. On success, initRoster reads the roster off the UI thread and rebuilds the list on the
 * UI thread. Listeners then update presence, move a contact to the top when a message arrives, and
 * reload the roster after reconnects. onDestroy removes those listeners but leaves the connection
 * open.
 */
package com.eldarex.humanapp.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.ItemList;
import com.eldarex.humanapp.model.response.ChatListResponse;
import com.eldarex.humanapp.ui.MyApplication;
import com.eldarex.humanapp.ui.adapter.ChatListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.SubscribeListener;
import org.jxmpp.jid.Jid;
import org.jxmpp.stringprep.XmppStringprepException;

import utils.Constants;

public class ChatContactsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Log tag for general events; connection lifecycle events use TAG_STATUS_CONNECTION instead.
     */
    private static final String TAG = ChatContactsActivity.class.getSimpleName();
    private static final String TAG_STATUS_CONNECTION = "statusConnection";
    Button btnBackWorkSocial;
    private ProgressBar progressContactList;
    private RecyclerView recyclerViewContacts;
    private SearchView searchViewContacts;
    /**
     * Local parts of the contacts' JIDs, kept index-aligned with listData. Incoming-message and
     * presence handlers find a row by looking up a sender here.
     */
    private final ArrayList<String> listContacts = new ArrayList<>();
    /**
     * Reused across roster reloads: initRoster clears and refills it, and listData points at this
     * same list.
     */
    ArrayList<ItemList> nList = new ArrayList<>();
    //---------VARIABLES<VALUES>
    private String  user_logged, user_key;
    private ChatListAdapter adapter;
    private ArrayList<ItemList> listData;
    /**
     * Set only after the connection task reports success, so it is null until then; onResume and
     * onDestroy check for this.
     */
    private AbstractXMPPConnection mConnection;
    /**
     * Each listener field keeps the instance it registered, so a reload can remove the old one
     * before adding a new one and onDestroy can remove all of them.
     */
    private ConnectionListener mConnectionListener;
    private IncomingChatMessageListener incomingListener;
    private RosterListener rosterListener;
    private SubscribeListener subscribeListener;
    //-------- PREFERENCES
    private static final String SHARED_PREF_NAME = "mysharedpref";
    private static final String KEY_TOKEN = "keytoken";
    private static final String KEY_NIP = "keynyp";
    private static final String KEY_COMP = "keycompany";
    private static final String KEY_NUM_COMP = "keynumcompany";
    private static final String KEY_EMP = "keyemployee";
    private static final String KEY_IDIO = "keyidio";
    String company, numCompany, employed, minip, mitoken, miidioma;
    //BOTON PARA AGREGAR CONTACTOS
    ImageView addContacs;
    //CONSTRAINLAYOUT AGREGAR CONTACTOS CUANDO LISTA ESTE EN CERO
    ConstraintLayout ctAddContacs;
    private ChatListResponse chatListResponse;

    /**
     * True while the search box holds non-blank text; presence updates are ignored while it is
     * set.
     */
    private boolean search = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_chat);
        initView();
    }


    /**
     * setColorProgress runs first because the connection task's onPreExecute shows that progress
     * bar. loadPreferences must come before loadUser, which builds the login from those values.
     * The task's onPostExecute runs only after this method returns, so the recycler and search
     * view exist before the list is filled.
     */
    private void initView() {

        setColorProgress();
        loadPreferences();
        loadUser();
        castData();

        loadConection();
        loadDataSearchView();
        //SE CARGA ESTILO DE RECICLER
        loadStyleRecicler();
        listenButtons();

    }

    /**
     * Login is "<company number>-<employee>", e.g. "12" and "345" give "12-345". If a preference
     * is missing, string concatenation yields "null" for that part.
     */
    private void loadUser() {


        user_logged = numCompany + "-" + employed;
        user_key = Constants.XmppPassword;
        Log.i(TAG, "user_logged " + user_logged);
    }

    private void loadPreferences() {

        // Each value defaults to null when the key was never written. They are later sent back to
        // MainActivity or UserListActivity as extras.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        miidioma = sharedPreferences.getString(KEY_IDIO, null);
        company = sharedPreferences.getString(KEY_COMP, null);
        numCompany = sharedPreferences.getString(KEY_NUM_COMP, null);
        employed = sharedPreferences.getString(KEY_EMP, null);
        mitoken = sharedPreferences.getString(KEY_TOKEN, null);
        minip = sharedPreferences.getString(KEY_NIP, null);


    }

    private void castData() {

        btnBackWorkSocial = findViewById(R.id.back_arrow_btn);
        addContacs = findViewById(R.id.addContacs);
        ctAddContacs = findViewById(R.id.ctAddContacs);

    }


    private void listenButtons() {

        // Disconnects the connection before leaving, unlike the add-contact button. MainActivity
        // is then started again with the five stored values as extras.
        btnBackWorkSocial.setOnClickListener( view -> {
                    if (mConnection != null) {
                        mConnection.disconnect();
                    }
                    finish();
                    Intent intent = new Intent(ChatContactsActivity.this, MainActivity.class);
                    intent.putExtra("almacenar_compania2", company);
                    intent.putExtra("almacenar_empleado2", employed);
                    intent.putExtra("almacenar_nip2", minip);
                    intent.putExtra("almacenar_idioma2", miidioma);
                    intent.putExtra("almacenar_token2", mitoken);
                    startActivity(intent);
        });

        // Opens the user list for adding contacts and closes this screen without disconnecting.
        addContacs.setOnClickListener(view -> {
            finish();
            Intent intent = new Intent(ChatContactsActivity.this, UserListActivity.class);
            intent.putExtra("almacenar_compania2", company);
            intent.putExtra("almacenar_empleado2", employed);
            intent.putExtra("almacenar_nip2", minip);
            intent.putExtra("almacenar_idioma2", miidioma);
            intent.putExtra("almacenar_token2", mitoken);
            startActivity(intent);
        });

    }


    private void setColorProgress() {

        progressContactList = findViewById(R.id.progressContactList);
        // SRC_IN replaces the spinner's colour with gray while keeping its shape.
        progressContactList.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this,
                R.color.colorGray), PorterDuff.Mode.SRC_IN));
    }

    public void showProgres() {
        progressContactList.setVisibility(View.VISIBLE);
        // Blocks all touches on the window until hideProgress clears the flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgress() {
        // Posted through runOnUiThread, so it can be called from any thread.
        runOnUiThread(() -> {
            progressContactList.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }


    private void loadConection() {

        new ThreadConnection().execute();
    }


    /**
     * onPreExecute shows the progress bar on the UI thread. doInBackground asks the application to
     * create and log in the connection. onPostExecute hides the progress bar and, only on success,
     * takes the shared connection and loads the roster. On failure the list stays empty.
     */
    public class ThreadConnection extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgres();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean validate = false;

                        System.out.println("NO EXISTE CONEXION PREVIA--- CREA UNA" );
                        // Runs off the UI thread because connecting and logging in wait on the
                        // network.
                        validate=  ((MyApplication) getApplication()).initializeXMPPTCPConnection(user_logged, user_key, ChatContactsActivity.this);


            return validate;
        }

        @Override
        protected void onPostExecute(Boolean validate) {
            hideProgress();

            if(validate){
                // The connection is owned by the application object; this activity only holds a
                // reference to it.
                mConnection = ((MyApplication) getApplication()).getXMPPTCPConnection();
                System.out.println("La conexion a smack es: : : "+mConnection.isConnected());
                loadRoster();
            }

        }
    }

    /**
     * Called after the first successful connect and again from the authenticated callback. The
     * remove-then-add pattern keeps one incoming-message listener registered however often this
     * runs.
     */
    private void loadRoster() {

        // On the UI thread this runs at once. initRoster then moves its own work to a background
        // thread.
        runOnUiThread(() -> {
            try {
                initRoster();
                connectionListener();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (SmackException.NotLoggedInException e) {
                e.printStackTrace();
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
        });
        ChatManager.getInstanceFor(mConnection).removeIncomingListener(incomingListener);
        // Message callbacks arrive off the UI thread, so list changes are posted to it.
        ChatManager.getInstanceFor(mConnection).addIncomingListener(incomingListener = (from, message, chat) -> {
            Log.e(TAG, "New message from " + from + ": " + message.getBody());

            runOnUiThread(() -> {


                // Keeps only the local part, so "12-345@server" becomes "12-345" and is matched
                // against listContacts.
                String[] jid =  from.toString().split("@");
                int index = listContacts.indexOf(jid[0]);

                // Messages from senders not in the list are only logged.
                if (index > -1) {

                        System.out.println("El contacto es: "+listData.get(index).getName());
                        String name = listData.get(index).getName();
                    String identy = listData.get(index).getIdUser();
                    Boolean status = listData.get(index).getStatus();

                        // Moves the sender to the top, e.g. from index 3 to index 0. Both listData
                        // and listContacts are changed so their indices stay aligned.
                        listData.remove(index);
                        adapter.notifyItemRemoved(index);

                    listContacts.remove(index);
                        adapter.notifyDataSetChanged();

                    ItemList item = new ItemList();
                    item.setName(name);
                    item.setIdUser(identy);
                    item.setStatus(status);
                    listData.add(0, item);
                    listContacts.add(0, identy);
                    adapter.notifyItemInserted(0);


                }
            });
        });


    }

    private void connectionListener() {

        // Removing the previous listener first prevents duplicate callbacks, since this runs on
        // every roster load.
        mConnection.removeConnectionListener(mConnectionListener);
        mConnection.addConnectionListener(mConnectionListener = new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                Log.i(TAG_STATUS_CONNECTION, "USER CONNECTED");
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                Log.i(TAG_STATUS_CONNECTION, "USER AUTENTICATE:  :D");

                // After a reconnect logs in again, the roster and listeners are reloaded.
                loadRoster();
            }

            @Override
            public void connectionClosed() {
                Log.i(TAG_STATUS_CONNECTION, "CLOSED CONNECTION");

            }

            @Override
            public void connectionClosedOnError(Exception e) {
                try {
                    // If the connection is still up, the roster is reloaded. Otherwise automatic
                    // reconnection is enabled, and that later triggers the authenticated callback.
                    validateConnection();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (SmackException.NoResponseException e1) {
                    e1.printStackTrace();
                } catch (SmackException.NotConnectedException e1) {
                    e1.printStackTrace();
                } catch (XMPPException.XMPPErrorException e1) {
                    e1.printStackTrace();
                } catch (XmppStringprepException e1) {
                    e1.printStackTrace();
                } catch (SmackException.NotLoggedInException e1) {
                    e1.printStackTrace();
                }
                Log.i(TAG_STATUS_CONNECTION, "ERROR ChatContacts: "+e.getLocalizedMessage());
                Log.i(TAG_STATUS_CONNECTION, "ERROR ChatContacts: "+e.getMessage());
            }
        });

    }

    /**
     * Does nothing when no connection has been obtained yet.
     */
    private void validateConnection() throws InterruptedException, SmackException.NoResponseException, SmackException.NotConnectedException, XMPPException.XMPPErrorException, XmppStringprepException, SmackException.NotLoggedInException {
        if (mConnection != null){
            Log.i(TAG, "Valida la conexion a smack"+mConnection.isConnected());
            if (mConnection.isConnected()){
                Log.i(TAG, "ChatContacsACTIVITY");
                initRoster();
            }else{
               Log.i(TAG, "Se habilito la reconexion a smack");
                // Lets Smack retry the connection by itself rather than this activity
                // reconnecting.
                ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
            }
        }
    }


    private void loadStyleRecicler() {

        // Vertical list with a custom divider. requireNonNull throws if the divider drawable
        // cannot be loaded.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_recicler)));
        recyclerViewContacts = findViewById(R.id.reciclerContacts);
        recyclerViewContacts.addItemDecoration(dividerItemDecoration);
        recyclerViewContacts.setLayoutManager(layoutManager);

    }

    private void loadDataSearchView() {

        searchViewContacts = findViewById(R.id.searchViewContacts);
        searchViewContacts.setFocusable(true);
        searchViewContacts.setIconifiedByDefault(true);
        searchViewContacts.requestFocusFromTouch();
        // Shows the search field expanded at once. clearFocus below keeps it from taking focus
        // when the screen opens.
        searchViewContacts.setIconified(false);
        searchViewContacts.setQueryHint(getString(R.string.seach_contact));
        searchViewContacts.setGravity(Gravity.START);
        searchViewContacts.clearFocus();
        searchViewContacts.setEnabled(false);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Blank input (spaces only) still filters. search becomes false only when the text is
        // truly empty, so "  " leaves the flag as it was.
        if(newText.trim().isEmpty()){
            System.out.println("Texto vacio : : : : "+newText);
            if(newText.length() == 0){
                System.out.println("Texto longitud 0 0 0 0  : : : : "+newText);
                search = false;
            }
            // The adapter always receives lower-cased text; the adapter does the matching itself.
            adapter.filter(newText.toLowerCase());
        }else{
            search = true;
            adapter.filter(newText.toLowerCase());
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Goes back to MainActivity with the same extras as the back button, but does not
        // disconnect.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("almacenar_compania2", company);
        intent.putExtra("almacenar_empleado2", employed);
        intent.putExtra("almacenar_nip2", minip);
        intent.putExtra("almacenar_idioma2", miidioma);
        intent.putExtra("almacenar_token2", mitoken);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed because the application keeps the connection alive after this
        // activity is gone. Without this, callbacks would reach a destroyed activity.
        super.onDestroy();
        if (mConnection != null) {
            mConnection.removeConnectionListener(mConnectionListener);
            ChatManager.getInstanceFor(mConnection).removeIncomingListener(incomingListener);
            Roster.getInstanceFor(mConnection).removeSubscribeListener(subscribeListener);
            Roster.getInstanceFor(mConnection).removeRosterListener(rosterListener);
        }
    }

    /**
     * Reads the roster and names in the background, then rebuilds the list and the adapter on the
     * UI thread. It also sets manual subscription handling and re-registers the subscribe and
     * roster listeners. When called on the main thread, it starts a new thread that calls itself,
     * and returns.
     */
    private void initRoster() throws XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException, SmackException.NotLoggedInException, XmppStringprepException {
        // The roster and the name lookups wait on the server, so they run off the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> {
                try {
                    initRoster();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            return;
        }
        Roster roster = Roster.getInstanceFor(mConnection);
        // reloadAndWait blocks until the server sends the roster. Failures are only logged, and
        // the method goes on with whatever entries the roster holds.
        if (!roster.isLoaded())
            try {
                roster.reloadAndWait();
            } catch (SmackException.NotLoggedInException e) {
                Log.i(TAG, "NotLoggedInException");
                e.printStackTrace();
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                Log.i(TAG, "NotConnectedException");
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    // Restores the interrupt flag that catching InterruptedException clears.
                    Thread.currentThread().interrupt();
                }
            }
        // Three lists filled in step, one element per roster entry, and read together by index on
        // the UI thread.
        ArrayList<String> jids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Boolean> statuses = new ArrayList<>();
        Collection<RosterEntry> contactList = roster.getEntries();
        int tamBuddies = contactList.size();

        if (tamBuddies > 0) {

            runOnUiThread(() -> ctAddContacs.setVisibility(View.INVISIBLE));

                for (RosterEntry entry : contactList) {

                    String[] email = entry.getJid().toString().split("@");
                    jids.add(email[0]);
                    System.out.println("El usuario es getName : "+entry.getName());

                    // Entries without a stored name get one from the application's lookup, which
                    // is saved on the entry. If the lookup returns the marker string checked here,
                    // the local part is shown instead.
                    if(entry.getName() == null){

                        System.out.println("El usuario es: "+email[0]);
                        String getCompleteName = ((MyApplication) getApplication()).getUsername(email[0]);
                        if(getCompleteName != "E"){
                            entry.setName(getCompleteName);
                            names.add(getCompleteName);
                        }else{
                            names.add(email[0]);
                        }

                    }else{
                        names.add(entry.getName());
                    }

                    // Online status comes from the roster's presence for that JID.
                    statuses.add(roster.getPresence(entry.getJid()).isAvailable());

                }



       } else {
            runOnUiThread(() -> ctAddContacs.setVisibility(View.VISIBLE));
        }
        // Rebuilds the visible list from scratch, skipping the user's own account. For example,
        // entries "12-345" (own) and "12-678" give one row. The search listener is attached only
        // after the adapter exists, so onQueryTextChange never sees a null adapter.
        runOnUiThread(() -> {
        nList.clear();
        listContacts.clear();
        for (int x = 0; x <= contactList.size() - 1; x++) {
                String id = jids.get(x);
                String name = names.get(x);
                Boolean status = statuses.get(x);
                if (!id.equals(user_logged)) {
                    ItemList item = new ItemList();
                    item.setName(name);
                    item.setIdUser(id);
                    item.setStatus(status);
                    listContacts.add(id);
                    nList.add(item);
                }

        }


            listData = nList;
            adapter = new ChatListAdapter(listData, ChatContactsActivity.this);
            recyclerViewContacts.setAdapter(adapter);
            searchViewContacts.setOnQueryTextListener(ChatContactsActivity.this);
        });


        // Incoming subscription requests are then answered by the subscribe listener registered
        // below.
        roster.setSubscriptionMode(Roster.SubscriptionMode.manual);

       roster.removeSubscribeListener(subscribeListener);
       // The sender is split on "-" and its first part compared with the stored company. Both
       // branches return the same answer, so every request is approved, with a subscription back
       // requested when needed.
       roster.addSubscribeListener(subscribeListener = (from, subscribeRequest) -> {
            Log.i(TAG, "JID "+from);
           String[] jid = from.toString().split("-");
            if (company.equals(jid[0])){

                    return SubscribeListener.SubscribeAnswer.ApproveAndAlsoRequestIfRequired;
            }
            return SubscribeListener.SubscribeAnswer.ApproveAndAlsoRequestIfRequired;
        });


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

            // Presence callbacks come off the UI thread, so the lookup and update are posted to
            // it.
            @Override
            public void presenceChanged(Presence presence) {

                runOnUiThread(() -> {
                    if(!search){
                        String from =  presence.getFrom().toString();
                        String formattedFrom[] = from.split("@");
                        int index = listContacts.indexOf(formattedFrom[0]);

                        // A known contact has only its status row refreshed. An unknown sender
                        // triggers a full roster reload, which goes to a background thread because
                        // this runs on the main thread.
                        if(index != -1){
                            listData.get(index).setStatus(presence.isAvailable());
                            adapter.notifyItemChanged(index);
                        }else{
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
                            } catch (SmackException.NotLoggedInException e) {
                                e.printStackTrace();
                            } catch (XmppStringprepException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the connection task has not finished, so the connection is still
        // null and nothing happens here. Later resumes reload the roster if the session is still
        // logged in, or start a new connection task if not.
        try {
            if(mConnection != null){
                if(mConnection.isAuthenticated())
                    initRoster();
                else
                    loadConection();
            }

        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (SmackException.NotLoggedInException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
    }
}
