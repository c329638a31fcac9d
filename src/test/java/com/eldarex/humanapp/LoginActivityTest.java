/*
 * Robolectric tests of the login screen. Each test fills the three fields and clicks through
 * logIn, while a MockWebServer from answering records the request and returns queued JSON answers
 * in order. Assertions check the exact request body, the session stored in shared preferences,
 * toasts, dialogs found by fragment tag, and the next started activity. stopServer clears the
 * static app status and stops any server so neither carries over to the next test.
 */
package com.eldarex.humanapp;

import static com.eldarex.humanapp.AppTestSupport.answering;
import static com.eldarex.humanapp.AppTestSupport.click;
import static com.eldarex.humanapp.AppTestSupport.next;
import static com.eldarex.humanapp.AppTestSupport.stop;
import static com.eldarex.humanapp.AppTestSupport.type;
import static com.eldarex.humanapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldarex.humanapp.ui.activities.GetParametrosForgotNipActivity;
import com.eldarex.humanapp.ui.activities.LoginActivity;
import com.eldarex.humanapp.ui.activities.MainActivity;
import com.eldarex.humanapp.ui.fragments.AlertInternetFragment;
import com.eldarex.humanapp.ui.fragments.DialogoFragment;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import utils.Utilities;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private MockWebServer server;
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up activity.
     */
    private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    @After
    public void stopServer() throws Exception {
        // The status lives in a static companion, so the OPEN from a successful login would
        // otherwise reach the next test's null check.
        Utilities.Companion.setStatusApp(null);
        // Some tests never start a server, so the field can still be null here.
        if (server != null) {
            stop(server);
        }
    }

    /**
     * All three fields are typed before the click, empty strings included, so the validation tests
     * can blank exactly one of them.
     */
    private void logIn(String company, String employee, String nip) {
        type(login, R.id.edtCompany, company);
        type(login, R.id.edtEmployee, employee);
        type(login, R.id.edtNip, nip);
        click(login, R.id.btnLogin);
    }

    @Test
    public void theRightNipStoresTheSessionAndOpensTheMainScreen() throws Exception {
        // Code "0" means success, and numCompania is what the session stores as the company
        // number.
        server = answering("{\"codigo\":\"0\",\"numCompania\":\"172\"}");
        logIn("ELDAREX", "1", "1234");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/Login", request.getPath());
        // The employee is typed as text but sent as the JSON number 1, along with the language es.
        assertEquals("{\"claveCompania\":\"ELDAREX\",\"numEmp\":1,\"nip\":\"1234\",\"idioma\":\"es\"}",
                request.getBody().readUtf8());
        // A successful login finishes the screen, after which MainActivity is the next started
        // activity.
        waitFor(login::isFinishing);
        next(login, MainActivity.class);

        SharedPreferences session = login.getSharedPreferences("mysharedpref", Context.MODE_PRIVATE);
        assertEquals("ELDAREX", session.getString("keycompany", null));
        assertEquals("172", session.getString("keynumcompany", null));
        assertEquals("1", session.getString("keyemployee", null));
        assertEquals("1234", session.getString("keynyp", null));
        assertEquals("es", session.getString("keyidio", null));
        assertEquals("OPEN", Utilities.Companion.getStatusApp());
    }

    @Test
    public void aRefusalShowsTheMessageOfItsCodeOrElseTheCode() throws Exception {
        // Two answers are queued, one for each login click.
        server = answering("{\"codigo\":\"knipincorrecto\"}", "{\"codigo\":\"00\"}");
        logIn("ELDAREX", "1", "9999");
        waitFor(() -> server.getRequestCount() == 1 && ShadowToast.getLatestToast() != null);
        // The refusal code knipincorrecto is also the name of a string resource, and that string
        // is shown.
        assertEquals(login.getString(R.string.knipincorrecto), ShadowToast.getTextOfLatestToast());

        // "00" holds a 0 but is no success, and no string has that name
        click(login, R.id.btnLogin);
        // The second click reuses the fields already typed, and the code itself is shown because
        // no string resource has that name.
        waitFor(() -> "00".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
        // A refusal leaves the static status unset.
        assertNull(Utilities.Companion.getStatusApp());
    }

    @Test
    public void anEmptyFieldIsToldAndNothingIsSent() throws Exception {
        // No answer is queued, and none is expected, since each login below fails validation.
        server = answering();
        // Each call leaves exactly one field blank and expects that field's own toast.
        logIn("ELDAREX", "", "1234");
        assertEquals(login.getString(R.string.get_parametros_validate_employee), ShadowToast.getTextOfLatestToast());
        logIn("", "1", "1234");
        assertEquals(login.getString(R.string.get_parametros_validate_company), ShadowToast.getTextOfLatestToast());
        logIn("ELDAREX", "1", "");
        assertEquals(login.getString(R.string.update_msg_nip), ShadowToast.getTextOfLatestToast());
        // Validation runs before any call, so the server records no request.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void withoutNetworkTheWifiDialogShows() {
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows the wifi dialog instead of calling the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn("ELDAREX", "1", "1234");
        // The dialog is committed asynchronously, so the tag is polled before the type is checked.
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("AlertInternet") != null);
        Fragment shown = login.getSupportFragmentManager().findFragmentByTag("AlertInternet");
        assertTrue(shown instanceof AlertInternetFragment);
    }

    @Test
    public void aFailedCallShowsTheWeakConnectionDialog() throws Exception {
        server = answering();
        // Shutting the server down before the click makes the call fail, which shows the
        // weak-connection dialog under the DialogFragment tag.
        server.shutdown();
        logIn("ELDAREX", "1", "1234");
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null);
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("DialogFragment") instanceof DialogoFragment);
    }

    @Test
    public void theLinksOpenNipRecoveryAndNipCreation() {
        click(login, R.id.txtForgotNip);
        // The forgot-NIP link passes view=ForgotNipActivity to the parameters screen.
        assertEquals("ForgotNipActivity", next(login, GetParametrosForgotNipActivity.class).getIntent().getStringExtra("view"));
        click(login, R.id.txtAddNip);
        // The add-NIP link opens the same screen, which this time shows the add-NIP title.
        TextView title = next(login, GetParametrosForgotNipActivity.class).findViewById(R.id.titleGetparametros);
        assertEquals(login.getString(R.string.title_add_nip), title.getText().toString());
    }
}
