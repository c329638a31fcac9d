package com.eldarex.humanapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the screen tests share: the main looper run until something happened, text typed into a
 * view, the latest dialog read and accepted, the next screen started as Android starts it.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper (where Retrofit and the chat threads post) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String dialogMessage(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void accept(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that activity started, created as Android would create it. */
    static Activity next(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
