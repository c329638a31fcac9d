/*
 * Shows a searchable list of coworkers and opens a chat with the one the user taps. On creation it
 * reads the stored session values, builds the XMPP user name from the company number and employee
 * number, and logs in on a background thread while a progress bar blocks touches. Each search text
 * of three or more characters posts an employee search to the REST service. A success code fills
 * the RecyclerView, leaving out the logged-in user, and then sets up roster listeners on a new
 * thread. A tap on a row sends a presence subscribe request to that user and hands over to
 * ChatActivity; mConnection is set by the login thread and later read by the roster thread and the
 * tap handler.
 */
package com.eldarex.humanapp.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.venturessoft.human.views.DialogListener;
import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.ItemList;
import com.eldarex.humanapp.model.request.BusquedaEmpleadoRequest;
import com.eldarex.humanapp.model.response.BusquedaEmpleadoResponse;
import com.eldarex.humanapp.services.ApiUtils;
import com.eldarex.humanapp.ui.MyApplication;
import com.eldarex.humanapp.ui.adapter.UserListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.SubscribeListener;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.Constants;
import utils.Utilities;

public class UserListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{

    /**
     * Domain appended to user ids to form bare JIDs. castData replaces it with the value held by
     * MyApplication, and because the field is static the replaced value outlives this instance.
     */
    private static String DOMAIN_BARE_FROM = "xmpp.example";

    private static final String SHARED_PREF_NAME = "mysharedpref";

    private static final String TAG_SUCCESS = "onSuccess";
    private static final String TAG_ONFAILURE = "onFailure";
    private static final String TAG = UserListActivity.class.getSimpleName();
    /**
     * Ids of the listed coworkers in "company-employee" form, appended on each successful search.
     */
    private final ArrayList<String> listContacts = new ArrayList<>();
    /**
     * XMPP user name built by loadUser as numCompany + "-" + employed, e.g. "12" and "345" give
     * "12-345". loadReciclerSearch compares result ids against it so the user is not listed.
     */
    private String user_logged;
    private String user_key;
    private SearchView searchViewContacts;
    private ProgressBar progressContactList;
    private RecyclerView recyclerViewContacts;
    private static final String KEY_IDIO = "keyidio";
    private static final String KEY_COMP = "keycompany";
    private static final String KEY_NUM_COMP = "keynumcompany";
    private static final String KEY_EMP = "keyemployee";
    private static final String KEY_TOKEN = "keytoken";
    private static final String KEY_NIP = "keynyp";
    /**
     * Filled by loadPreferences; each is null when its key was never stored, in which case
     * user_logged becomes "null-null" and Long.parseLong(employed) in loadSeach throws.
     */
    String miidioma, mitoken, minip, company, numCompany, employed;

    Button btnBackWorkSocial;

    BusquedaEmpleadoResponse busquedaEmpleadoResponse;
    ArrayList<ItemList> listData;
    UserListAdapter adapter;
    /**
     * Bare JID of the last tapped row, written by the touch handler and read by sendSuscription.
     */
    String user2;

    private AbstractXMPPConnection mConnection;
    /**
     * Both listeners are kept in fields so initRoster can remove the previous ones before adding
     * new ones, and onDestroy can detach them.
     */
    private RosterListener rosterListener;
    private SubscribeListener subscribeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        initView();
    }

    /**
     * Order matters: setColorProgress assigns progressContactList before loadConection calls
     * showProgres, preferences load before loadUser builds user_logged, and castData finds the
     * views that loadStyleRecicler and listenButtons use.
     */
    private void initView () {
        setColorProgress();
        loadPreferences();
        loadUser();
        castData();
        loadConection();
        loadDataSearchView();
        loadStyleRecicler();
        listenButtons();

    }

    private void listenButtons() {
        // The back arrow closes this screen and reopens ChatContactsActivity with the stored
        // session values as extras.
        btnBackWorkSocial.setOnClickListener(v->{
            finish();
            Intent intent = new Intent(getApplicationContext(), ChatContactsActivity.class);
            intent.putExtra("almacenar_compania2", company);
            intent.putExtra("almacenar_empleado2", employed);
            intent.putExtra("almacenar_nip2", minip);
            intent.putExtra("almacenar_idioma2", miidioma);
            intent.putExtra("almacenar_token2", mitoken);
            startActivity(intent);
        });

        // onSingleTapUp returns true only when the finger lifts after a tap, so onTouchEvent
        // reports true for that up event and not for scrolls or long presses.
        GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        recyclerViewContacts.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView Rview, @NonNull MotionEvent motionEvent) {
                try {
                    // Null when the touch lands outside every row, which skips the tap handling.
                    View childView = Rview.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if(childView != null && mGestureDetector.onTouchEvent(motionEvent)) {
                        TextView getId = childView.findViewById(R.id.idUser);
                        TextView getName = childView.findViewById(R.id.txtNameUser);
                        System.out.println("La posicion es: "+ getId.getText());
                        user2 = getId.getText()+"@"+DOMAIN_BARE_FROM;
                        //Aca se puso para enviar la solicitud de amistad
                        sendSuscription();
                        // If sendSuscription throws because the id cannot form a JID, the catch
                        // below logs it and the chat does not open.
                        Intent openChat = new Intent(UserListActivity.this, ChatActivity.class);
                        System.out.println("Desde ChatListAdapter: " + getId.getText());
                        openChat.putExtra("clv_num", getId.getText());
                        openChat.putExtra("username", getName.getText());
                        startActivity(openChat);
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so going back from the chat does not return here.
                        finishAffinity();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves scrolling and other touches to the RecyclerView.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * Shows the search field expanded with its hint and registers this activity for text changes,
     * which drive every search.
     */
    private void loadDataSearchView() {
        searchViewContacts = findViewById(R.id.searchViewUserList);
        searchViewContacts.setFocusable(true);
        searchViewContacts.setIconifiedByDefault(true);
        searchViewContacts.requestFocusFromTouch();
        searchViewContacts.setIconified(false);
        searchViewContacts.setQueryHint(getString(R.string.seach_contact));
        searchViewContacts.setGravity(Gravity.START);
        searchViewContacts.clearFocus();
        searchViewContacts.setEnabled(false);
        searchViewContacts.setOnQueryTextListener(this);
    }

    private void loadStyleRecicler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        final Drawable mDivider = ContextCompat.getDrawable(this, R.drawable.divider_recicler);
        // Throws at startup if the divider resource cannot be loaded.
        Objects.requireNonNull(mDivider);
        dividerItemDecoration.setDrawable(mDivider);
        recyclerViewContacts.addItemDecoration(dividerItemDecoration);
        recyclerViewContacts.setLayoutManager(layoutManager);
    }

    /**
     * Sends a subscribe presence to user2. If the connection is down it only logs, so the chat
     * still opens without the request.
     */
    private void sendSuscription() throws XmppStringprepException {
        System.out.println("Entro a la suscripcion: UserListChat ");

        // Parse your bare jid:
        Jid jid = JidCreate.from(user2);
        Presence p = new Presence(Presence.Type.subscribe);
        p.setTo(jid);

        // Send it
        try {
            mConnection.sendStanza(p);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Log.i("sendSuscription", String.valueOf(e.getMessage()));
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag so the caller of this thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs on the UI thread from the search callback and rebuilds the rows from
     * busquedaEmpleadoResponse. It replaces the layout manager set in loadStyleRecicler, but the
     * divider stays because findViewById returns the same view.
     */
    final void loadReciclerSearch () {
        recyclerViewContacts = findViewById(R.id.reciclerUserList);
        recyclerViewContacts.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<ItemList> userModelList = new ArrayList<>();
            // Visits every result; i <= size - 1 is the same as i < size.
            for (int i = 0; i <= busquedaEmpleadoResponse.getEmpleado().size()-1; i++){
                // Built like user_logged, so the row for the logged-in user is skipped.
                String mid = numCompany + "-" + busquedaEmpleadoResponse.getEmpleado().get(i).getNumEmp();
                if(!mid.equals(user_logged)) {
                    ItemList userModel = new ItemList();
                    userModel.setName(busquedaEmpleadoResponse.getEmpleado().get(i).getNombreCompleto());

                    if(busquedaEmpleadoResponse.getEmpleado().get(i).getFoto() != null){
                        userModel.setPhoto(busquedaEmpleadoResponse.getEmpleado().get(i).getFoto());
                    }

                    userModel.setIdUser(mid);
                    userModel.setStatus(false);
                    listContacts.add(mid);

                    userModelList.add(userModel);
                }
            }
        // listData refers to the same list object passed to the adapter.
        listData = userModelList;
        adapter = new UserListAdapter(userModelList, this);
        recyclerViewContacts.setAdapter(adapter);
        // This runs after every successful search; the roster waits on the server, so it is set up
        // off the UI thread.
        new Thread(this::initRoster).start();
    }

    /**
     * showProgres runs on the UI thread and blocks touches. The thread then logs in through
     * MyApplication, reads the connection only after that call returns, and hideProgress posts the
     * unblocking back to the UI thread.
     */
    private void loadConection(){

        showProgres();
        new Thread(() -> {
            ((MyApplication) getApplication()).initializeXMPPTCPConnection(user_logged, user_key, this);
            mConnection = ((MyApplication) getApplication()).getXMPPTCPConnection();
            hideProgress();
        }).start();


    }

    private void loadPreferences() {
        // getString returns null for any key that is missing.
        SharedPreferences sharedpreferences = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        miidioma = sharedpreferences.getString(KEY_IDIO, null);
        company  = sharedpreferences.getString(KEY_COMP, null);
        numCompany  = sharedpreferences.getString(KEY_NUM_COMP, null);
        employed  = sharedpreferences.getString(KEY_EMP, null);
        mitoken  = sharedpreferences.getString(KEY_TOKEN, null);
        minip  = sharedpreferences.getString(KEY_NIP, null);

    }

    private void setColorProgress() {
        progressContactList = findViewById(R.id.progressContacts);
        // Tints the spinner gray. This runs first in initView because it assigns
        // progressContactList, which showProgres needs.
        progressContactList.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorGray), PorterDuff.Mode.SRC_IN));

    }

    private void loadUser() {
        user_logged = numCompany+"-"+employed;
        // The password comes from Constants, not from preferences.
        user_key = Constants.XmppPassword;
        Log.i(TAG, "user_logged "+user_logged );
    }

    private void castData() {
        btnBackWorkSocial = findViewById(R.id.back_arrow_btn);
        recyclerViewContacts = findViewById(R.id.reciclerUserList);
        //Obtenemos el dominio que tenemos questa guardado que debe de ser el mismo del servidor
        DOMAIN_BARE_FROM = ((MyApplication) getApplication()).getDomainBareFrom();
    }


    /**
     * super already finishes the activity. The system back key then opens MainActivity, while the
     * on-screen back arrow opens ChatContactsActivity; both pass the same extras.
     */
    public void onBackPressed(){
        super.onBackPressed();
        finish();

        Intent back = new Intent(getApplicationContext(), MainActivity.class);
        back.putExtra("almacenar_compania2", company);
        back.putExtra("almacenar_empleado2", employed);
        back.putExtra("almacenar_nip2", minip);
        back.putExtra("almacenar_idioma2", miidioma);
        back.putExtra("almacenar_token2", mitoken);
        startActivity(back);

     }

    /**
     * Detaches the listeners only when login has set mConnection. The connection itself is not
     * closed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mConnection != null) {
            Roster.getInstanceFor(mConnection).removeSubscribeListener(subscribeListener);
            Roster.getInstanceFor(mConnection).removeRosterListener(rosterListener);
        }
    }

    /**
     * With accept_all, incoming subscription requests are accepted. Removing the old listeners
     * before adding new ones stops each search from stacking another pair on the shared roster.
     */
    private void initRoster(){
        Roster roster = Roster.getInstanceFor(mConnection);
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);

        roster.removeSubscribeListener(subscribeListener);
        roster.addSubscribeListener(subscribeListener = (from, presence) -> {
            String userFrom = from.toString().split("-")[0];

            if(Objects.equals(numCompany, userFrom))
                return SubscribeListener.SubscribeAnswer.ApproveAndAlsoRequestIfRequired;
            else
                return SubscribeListener.SubscribeAnswer.Deny;
        });


        roster.removeRosterListener(rosterListener);
        // Every callback is empty, so roster and presence changes do not update the rows.
        roster.addRosterListener(rosterListener = new RosterListener(){

            @Override
            public void entriesAdded(Collection<Jid> addresses) {

            }

            @Override
            public void presenceChanged(Presence presence) {

            }

            @Override
            public void entriesUpdated(Collection<Jid> entries) {



            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {
            }
        });
        // reloadAndWait blocks the calling thread, the one loadReciclerSearch starts. The interrupt
        // flag is set again after an interruption.
        if (!(roster.isLoaded()))
            try {
                roster.reloadAndWait();
            } catch (SmackException.NotLoggedInException e) {
                // A failed reload is only logged, and the list stays usable.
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

    /**
     * Must be called on the UI thread. FLAG_NOT_TOUCHABLE makes the window ignore every touch
     * until hideProgress clears it.
     */
    public void showProgres(){
        progressContactList.setVisibility(View.VISIBLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    /**
     * Posts to the UI thread, so the login thread and the Retrofit callbacks can both call it.
     */
    public void hideProgress(){
        runOnUiThread(() -> {
            progressContactList.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false keeps SearchView's default submit handling; searches run from
        // onQueryTextChange instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Text of only spaces does nothing, empty text clears the list, and fewer than three
        // characters also clear it. Length is checked before trimming, so " an" (3 characters)
        // searches "%an%" while "an" clears.
        if (query.trim().isEmpty()) {
            if (query.length() == 0) {
                clearRecyclerViewData();
            }
        } else {
            System.out.println("La longitud del dato: " + query.length());
            if(query.length()>=3){
                loadSeach(query);
            }
            else {
                clearRecyclerViewData();
            }

        }

        return false;
    }

    /**
     * The null check skips clearing before the first search. adapter is set together with
     * listData, so it is non-null here.
     */
    private void clearRecyclerViewData() {
        runOnUiThread(() -> {
            if(listData != null){
                listData.clear();
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void loadSeach(String query) {
        showProgres();
        BusquedaEmpleadoRequest busquedaEmpleadoRequest = new BusquedaEmpleadoRequest();
        busquedaEmpleadoRequest.setClaveCompania(company);
        // Throws NumberFormatException when employed is null or not numeric.
        busquedaEmpleadoRequest.setNumEmp(Long.parseLong(employed));
        // Wraps the trimmed query in percent signs, e.g. "ana " becomes "%ana%".
        busquedaEmpleadoRequest.setBuscar("%"+query.trim()+"%");

        Gson gson = new Gson();
        String json = gson.toJson(busquedaEmpleadoRequest);
        System.out.println("El json enviado es: " + json);

        Call<BusquedaEmpleadoResponse> call = ApiUtils.getAPIServiceChat().BusquedaEmpleado(busquedaEmpleadoRequest);

        // On Android, Retrofit delivers these callbacks on the main thread by default.
        call.enqueue(new Callback<BusquedaEmpleadoResponse>() {
            @Override
            public void onResponse(Call<BusquedaEmpleadoResponse> call, Response<BusquedaEmpleadoResponse> response) {

                hideProgress();
                if (response.isSuccessful()) {
                    Log.i(TAG_SUCCESS, "busquedaEmpleadoCallService: " + response.body().getCodigo());
                    // Only a code of exactly "0" counts as success: it must contain "0" and be one
                    // character long.
                    if(response.body().getCodigo().contains("0") && response.body().getCodigo().length()==1){
                        busquedaEmpleadoResponse = response.body();
                        runOnUiThread(()->{
                            loadReciclerSearch();
                        });

                    }else{
                        Log.i(TAG_SUCCESS, "busquedaEmpleadoCallService-else: " + response.body().getCodigo());
                        Context mContext = getApplicationContext();
                        String PACKAGE_NAME = mContext.getPackageName();
                        // Any other code is looked up as a string resource name. getIdentifier
                        // returns 0 when no string matches, so no toast is shown and only the list
                        // is cleared.
                        int resId = mContext.getResources().getIdentifier(response.body().getCodigo(), "string", PACKAGE_NAME);
                        if (resId > 0) {
                            Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT).show();
                        }
                        runOnUiThread(()->{
                            if (listData != null) {
                                listData.clear();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                } else {
                    // An HTTP error shows the bare status code, e.g. "500", and leaves the list
                    // unchanged.
                    Log.i(TAG_SUCCESS, "busquedaEmpleadoCallService-else-else: " + response.code());
                    Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<BusquedaEmpleadoResponse> call, Throwable t) {
                hideProgress();
                Log.i(TAG_ONFAILURE, "busquedaEmpleadoCallService-failure: " + t.getMessage());
                runOnUiThread(()->{
                    // Uses the exception message, or a stock failure text when the message is
                    // null. Accepting the dialog closes this screen.
                    Utilities.Companion.showDialog(getString(R.string.notification), t.getMessage() != null ? t.getMessage() : getString(R.string.retrofit_failure_response), getString(R.string.accept), UserListActivity.this, new DialogListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {}
                    });
                });
            }
        });
    }

}
