/*
 * Drives the NIP screens under Robolectric, with a MockWebServer built by answering from the
 * replies each test expects in turn. Each test checks the JSON bodies the screens send, the toasts
 * or dialogs they show, and whether they finish and which screen they start. askParameters opens
 * the parameters screen with a view extra naming the screen to reach, and a test moves on to that
 * screen with next once the parameters screen finishes. Requests are read back in arrival order,
 * so a test must take every earlier request before reading the one it checks with body. The server
 * field is set by each test and stopped after it.
 */
package com.eldarex.humanapp;

import static com.eldarex.humanapp.AppTestSupport.acceptDialog;
import static com.eldarex.humanapp.AppTestSupport.answering;
import static com.eldarex.humanapp.AppTestSupport.click;
import static com.eldarex.humanapp.AppTestSupport.next;
import static com.eldarex.humanapp.AppTestSupport.session;
import static com.eldarex.humanapp.AppTestSupport.stop;
import static com.eldarex.humanapp.AppTestSupport.type;
import static com.eldarex.humanapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.view.View;
import android.widget.TextView;

import com.eldarex.humanapp.ui.activities.AddNipActivity;
import com.eldarex.humanapp.ui.activities.ForgotNipActivity;
import com.eldarex.humanapp.ui.activities.GetParametrosForgotNipActivity;
import com.eldarex.humanapp.ui.activities.LoginActivity;
import com.eldarex.humanapp.ui.activities.UpdateNipActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot NIP, create NIP and change NIP, each from its first screen, the web service answered by a
 * MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class NipJobsTest {

    /**
     * A parameters reply with code "0" and two labels. The screens show the labels as captions for
     * the two value fields, and the forgot screen names a missing field by its label in its error
     * toast, as with CURP below.
     */
    private static final String TWO_LABELS = "{\"codigo\":\"0\",\"sParametros\":{\"etiqueta1\":\"RFC\",\"etiqueta2\":\"CURP\"}}";
    /**
     * With only etiqueta1, the second field is hidden and left out of the sent JSON, as the
     * one-label tests check.
     */
    private static final String ONE_LABEL = "{\"codigo\":\"0\",\"sParametros\":{\"etiqueta1\":\"RFC\"}}";
    private static final String OK = "{\"codigo\":\"0\"}";

    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        stop(server);
    }

    /**
     * Builds the parameters screen with the view extra set to the simple class name of the screen
     * to reach, fills the company and employee fields and presses next. The returned screen is
     * what next and isFinishing are later called on. A second call builds a new parameters screen,
     * so a test can try other input against the same server.
     */
    private Activity askParameters(String view, String company, String employee) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetParametrosForgotNipActivity.class).putExtra("view", view);
        Activity parametros = Robolectric.buildActivity(GetParametrosForgotNipActivity.class, intent).setup().get();
        type(parametros, R.id.edtCompany, company);
        type(parametros, R.id.edtEmployee, employee);
        click(parametros, R.id.btnNextView);
        return parametros;
    }

    /**
     * Takes the oldest request not yet taken. If none arrives within 5 seconds, takeRequest gives
     * null and getBody throws, so a missing request fails the test with a NullPointerException
     * rather than an assertion message.
     */
    private String body() throws InterruptedException {
        return server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void forgotNipWithTwoLabelsSendsBothValues() throws Exception {
        server = answering(TWO_LABELS, OK);
        Activity parametros = askParameters("ForgotNipActivity", "ELDAREX", "1");
        // The parameters request carries numEmp as the string "1" plus idioma, whereas the send
        // below carries numEmp as the number 1 and no idioma.
        assertEquals("{\"claveCompania\":\"ELDAREX\",\"numEmp\":\"1\",\"idioma\":\"es\"}", body());
        // The parameters screen finishes only after the code "0" reply, so next is called after
        // this wait rather than straight after the click.
        waitFor(parametros::isFinishing);

        Activity forgot = next(parametros, ForgotNipActivity.class);
        assertEquals("RFC", text(forgot, R.id.txtCampo1));
        assertEquals("CURP", text(forgot, R.id.txtCampo2));
        type(forgot, R.id.edtCampo1, "LORA800101AB1");
        click(forgot, R.id.btnSendNip);
        // Campo2 is empty, so sending is refused with the generic message, a space and the missing
        // field's label. No request goes out here: had one been sent, the body read below would be
        // this incomplete one and its assertion would fail.
        assertEquals(forgot.getString(R.string.forgot_msg_error_field) + " CURP", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edtCampo2, "LORA800101MDFPZN09");
        click(forgot, R.id.btnSendNip);
        assertEquals("{\"claveCompania\":\"ELDAREX\",\"numEmp\":1,\"campo1\":\"LORA800101AB1\",\"campo2\":\"LORA800101MDFPZN09\"}", body());

        // The success reply brings a dialog with this message, and the screen must be finishing
        // once it is accepted.
        acceptDialog(forgot.getString(R.string.forgot_msg_kbienhechorecuparnip));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotNipWithOneLabelHidesAndLeavesOutTheSecond() throws Exception {
        // The second reply is an error code, which the screen shows as the string resource of the
        // same name, as checked further down.
        server = answering(ONE_LABEL, "{\"codigo\":\"kdatosincorrectos\"}");
        Activity parametros = askParameters("ForgotNipActivity", "HUMANO", "10");
        waitFor(parametros::isFinishing);

        Activity forgot = next(parametros, ForgotNipActivity.class);
        // With ONE_LABEL the second value field is GONE, so it takes no space on the screen
        // either.
        assertEquals(View.GONE, forgot.findViewById(R.id.edtCampo2).getVisibility());
        // Takes the parameters request without a time limit, so that body below reads the send.
        // That request has already arrived, because the parameters screen finished only after its
        // reply.
        server.takeRequest();
        type(forgot, R.id.edtCampo1, "XXXX000000XX0");
        click(forgot, R.id.btnSendNip);
        assertEquals("{\"claveCompania\":\"HUMANO\",\"numEmp\":10,\"campo1\":\"XXXX000000XX0\"}", body());
        // The error toast is polled for because it follows the reply rather than the click. The
        // screen must stay open afterwards.
        waitFor(() -> forgot.getString(R.string.kdatosincorrectos).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void onlyCodeZeroLeadsOnFromTheParameters() throws Exception {
        // Only one reply is queued. The second parameters attempt must be refused before any
        // request is made, which the request count of 1 below proves.
        server = answering("{\"codigo\":\"kempresanoexiste\"}");
        Activity parametros = askParameters("ForgotNipActivity", "NADIE", "1");
        // A non-zero code is shown as the string resource named after it, and the screen neither
        // finishes nor starts another.
        waitFor(() -> ShadowToast.showedToast(parametros.getString(R.string.kempresanoexiste)));
        assertFalse(parametros.isFinishing());
        assertNull(shadowOf(parametros).getNextStartedActivity());

        // An empty company is refused locally. The toast checked is the latest one, so it comes
        // from this new screen.
        askParameters("ForgotNipActivity", "", "1");
        assertEquals(parametros.getString(R.string.get_parametros_validate_company), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void createNipSendsTheNipItsConfirmationAndTheValues() throws Exception {
        server = answering(TWO_LABELS, OK);
        Activity parametros = askParameters("AddNipActivity", "ELDAREX", "3");
        waitFor(parametros::isFinishing);
        // Takes the parameters request so that the body read below is the add-NIP send.
        server.takeRequest();

        Activity add = next(parametros, AddNipActivity.class);
        assertEquals("CURP", text(add, R.id.txtCampo2));
        type(add, R.id.edtNip, "4321");
        type(add, R.id.edtConfirmNip, "4322");
        type(add, R.id.edtCampo1, "NASC900303EF3");
        type(add, R.id.edtCampo2, "NASC900303MDFVTR01");
        click(add, R.id.btnAddNip);
        // The NIP and its confirmation differ (4321 vs 4322), so a toast is shown and nothing is
        // sent. The count stays at 1 because getRequestCount also counts the parameters request
        // taken above.
        assertEquals(add.getString(R.string.update_msg_confirm_nip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());

        type(add, R.id.edtConfirmNip, "4321");
        click(add, R.id.btnAddNip);
        // Once the confirmation matches, nip and nipConfirmacion are sent as numbers while the
        // campo values stay strings.
        assertEquals("{\"claveCompania\":\"ELDAREX\",\"numEmp\":3,\"nip\":4321,\"nipConfirmacion\":4321,"
                + "\"campo1\":\"NASC900303EF3\",\"campo2\":\"NASC900303MDFVTR01\"}", body());
        acceptDialog(add.getString(R.string.addnip_msg_success));
        assertTrue(add.isFinishing());
    }

    @Test
    public void changeNipWithoutASessionHidesTheFormAndLeavesTheScreenUsable() throws Exception {
        // No replies are queued and the screen is built without a session. It must hide the form's
        // button, send nothing and not leave its window blocked to touch.
        server = answering();
        Activity update = Robolectric.buildActivity(UpdateNipActivity.class).setup().get();
        // The bitwise AND is 0 only if FLAG_NOT_TOUCHABLE is clear on the window.
        assertEquals(0, update.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.GONE, update.findViewById(R.id.btnUpdateNip).getVisibility());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void changeNipChecksTheNewNipsThenGoesBackToLogin() throws Exception {
        // Replies in the order they are used: labels for the screen's own parameters request, a
        // wrong-NIP code for the first change, then success for the second.
        server = answering(ONE_LABEL, "{\"codigo\":\"knipincorrecto\"}", OK);
        // Only the first and third arguments appear in the bodies below, as claveCompania and
        // numEmp.
        session("HUMANO", "305", "10");
        Activity update = Robolectric.buildActivity(UpdateNipActivity.class).setup().get();
        // The change screen asks for its parameters by itself on start, using the session's
        // values. Here numEmp is a string; in the change request it is a number.
        assertEquals("{\"claveCompania\":\"HUMANO\",\"numEmp\":\"10\",\"idioma\":\"es\"}", body());
        // The label is set only after the reply arrives, so it is polled for.
        waitFor(() -> "RFC".equals(text(update, R.id.txtCampo1)));
        assertEquals(View.GONE, update.findViewById(R.id.edtCampo2).getVisibility());

        type(update, R.id.edtCurrentNip, "1111");
        type(update, R.id.edtNewNip, "9999");
        type(update, R.id.edtConfirmNewNip, "9998");
        type(update, R.id.edtCampo1, "pegd880505ij5");
        click(update, R.id.btnUpdateNip);
        // With 9999 vs 9998 the mismatch is refused with the same message the add-NIP screen uses.
        // No request is sent, since the next body read is the matching attempt.
        assertEquals(update.getString(R.string.update_msg_confirm_nip), ShadowToast.getTextOfLatestToast());

        type(update, R.id.edtConfirmNewNip, "9999");
        click(update, R.id.btnUpdateNip);
        // The lower-case value typed is sent upper-cased, and unlike on the add-NIP screen the
        // NIPs go as strings.
        assertEquals("{\"claveCompania\":\"HUMANO\",\"numEmp\":10,\"nipActual\":\"1111\",\"nipNuevo\":\"9999\",\"campo1\":\"PEGD880505IJ5\"}", body());
        waitFor(() -> update.getString(R.string.knipincorrecto).equals(ShadowToast.getTextOfLatestToast()));

        // Only the current NIP is retyped. The other fields keep their values, so the third
        // request uses 2468 with the same new NIP.
        type(update, R.id.edtCurrentNip, "2468");
        click(update, R.id.btnUpdateNip);
        // Waits up to 5 seconds for the third request to arrive; its body is not checked.
        server.takeRequest(5, TimeUnit.SECONDS);
        acceptDialog(update.getString(R.string.updatenip_msg_kchangesuccess));
        assertTrue(update.isFinishing());
        // After the change, the screen expected next is the login screen.
        next(update, LoginActivity.class);
    }
}
