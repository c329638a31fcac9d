/*
 * Calls the app's Firebase messaging service directly, with RemoteMessage objects built from
 * bundles, then reads the outcome from Robolectric's shadows: posted notifications and their
 * content intents from the NotificationManager, and the latest wake lock from the PowerManager.
 * Token uploads are read from a MockWebServer. The last test launches SplashActivity with push
 * extras and reads which screen it starts. The app status and the open chat's contact are static
 * values that tests set, so closeSession resets them after each test.
 */
package com.eldarex.humanapp;

import static com.eldarex.humanapp.AppTestSupport.answering;
import static com.eldarex.humanapp.AppTestSupport.session;
import static com.eldarex.humanapp.AppTestSupport.stop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.eldarex.humanapp.firebase.MyFirebaseMessagingService;
import com.eldarex.humanapp.ui.activities.ChatActivity;
import com.eldarex.humanapp.ui.activities.LoginActivity;
import com.eldarex.humanapp.ui.activities.MainActivity;
import com.eldarex.humanapp.ui.activities.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import utils.Utilities;

/**
 * Push messages: the push host's part is played by calling the service as Firebase calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A fresh service for each test, since JUnit creates a new test instance per test method.
     * setupService runs the service's creation lifecycle.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    @After
    public void closeSession() {
        Utilities.Companion.setStatusApp(null);
        // Reset to "false", which matches none of the contact ids used in these tests.
        ChatActivity.user2Active = "false";
    }

    private static RemoteMessage push(String type, String contact, String title, String body) {
        Bundle bundle = new Bundle();
        // A gcm.n.e of "1" makes Firebase treat the bundle as having a notification part, with its
        // title and body taken from gcm.n.title and gcm.n.body. The type and to_contact_chat keys
        // stay as data entries.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("type", type);
        bundle.putString("to_contact_chat", contact);
        return new RemoteMessage(bundle);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aChatMessageIsNotifiedUnlessItsChatIsOpen() {
        // Marks the chat with contact 172-2 as the one open.
        ChatActivity.user2Active = "172-2";
        service.onMessageReceived(push("Chat", "172-2", "Bruno", "Hola"));
        // A message from the open chat's contact posts nothing. One from another contact, below,
        // does post a notification.
        assertTrue(notifications().isEmpty());

        service.onMessageReceived(push("Chat", "172-4", "Anibal", "Buenas"));
        // The list was empty before, so index 0 is the notification just posted.
        Notification shown = notifications().get(0);
        assertEquals("Anibal", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Buenas", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anyOtherMessageOpensTheMainScreenWithIt() {
        service.onMessageReceived(push("Aviso", "", "Junta", "A las 10"));
        Notification shown = notifications().get(0);
        assertEquals("Junta", shown.extras.getString(Notification.EXTRA_TITLE));
        // Robolectric keeps the intent a PendingIntent was built from, which is how its target and
        // extras are read here.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("IS_FROM_PUSH_PARAM", false));
        assertEquals("Junta", open.getStringExtra("TITLE_PARAM"));
        assertEquals("A las 10", open.getStringExtra("BODY_PARAM"));

        // An equal PendingIntent keeps its first extras unless it is updated or made distinct.
        // This second message therefore checks that its own title reaches the intent.
        service.onMessageReceived(push("Aviso", "", "Comida", "A las 14"));
        open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("Comida", open.getStringExtra("TITLE_PARAM"));
    }

    @Test
    public void aDataOnlyMessageIsNotifiedAndTheScreenWakesForTenSeconds() {
        // No gcm.n keys, so this is a data-only message. The service must take its title and body
        // from the data entries.
        Bundle data = new Bundle();
        data.putString("title", "Junta");
        data.putString("body", "A las 10");
        data.putString("type", "Chat");
        data.putString("to_contact_chat", "172-2");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("Junta", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A las 10", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Advancing the clock 11 seconds, just past ten, lets the wake lock's timeout release it;
        // nothing else in the test releases it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void aNewTokenIsStoredAndSentOnlyWithASession() throws Exception {
        MockWebServer server = answering("{\"codigo\":\"0\"}");
        Context app = RuntimeEnvironment.getApplication();
        // With no session yet, the token is only stored, in the "mysharedpref" preferences under
        // "keytoken", and no request is made.
        service.onNewToken("token-1");
        assertEquals("token-1", app.getSharedPreferences("mysharedpref", 0).getString("keytoken", null));
        assertEquals(0, server.getRequestCount());

        session("ELDAREX", "172", "1");
        service.onNewToken("token-2");
        // With a session the new token is sent. numEmpleado comes from the third session argument
        // as a number and claveCia from the first; the middle argument is not in the body.
        assertEquals("{\"numEmpleado\":1,\"claveCia\":\"ELDAREX\",\"token\":\"token-2\"}",
                server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        stop(server);
    }

    /**
     * Builds the splash with the push's fields as extras. Permissions are granted so the splash
     * goes on without asking. Idling 1500 ms covers its delay, which SplashActivityTest places
     * between 1000 and 1600 ms. The result is null if nothing was started, and callers then fail
     * with a NullPointerException.
     */
    private Intent startFromPush(String type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("title", "Bruno").putExtra("body", "Hola").putExtra("type", type).putExtra("to_contact_chat", "172-2");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startedFromAPushTheAppOpensTheChatOrTheMainScreenOnlyWithASession() {
        // With no app status set, even a chat push leads to the login screen.
        assertEquals(LoginActivity.class.getName(), startFromPush("Chat").getComponent().getClassName());

        // Every start after this leads past login.
        Utilities.Companion.setStatusApp("OPEN");
        // A null type is not a chat, so it leads to the main screen.
        assertEquals(MainActivity.class.getName(), startFromPush(null).getComponent().getClassName());
        Intent chat = startFromPush("Chat");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Bruno", chat.getStringExtra("username"));
        // For a chat, the push title becomes the chat's username and to_contact_chat becomes its
        // clv_num.
        assertEquals("172-2", chat.getStringExtra("clv_num"));

        Intent main = startFromPush("Aviso");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("IS_FROM_PUSH_PARAM", false));
        assertEquals("Bruno", main.getStringExtra("TITLE_PARAM"));
        assertEquals("Hola", main.getStringExtra("BODY_PARAM"));
        // Any other type opens the main screen with the push flag, title and body, but without the
        // contact.
        assertNull(main.getStringExtra("clv_num"));
    }
}
