/*
 * Receives Firebase Cloud Messaging callbacks, keeps the device token in private shared
 * preferences, registers the token with the app's server, and turns incoming messages into system
 * notifications. Both a new token and every received message go through enviarTokenAlServidor.
 * That method stores the token and, only when a company, an employee and the token are all stored,
 * posts them with an asynchronous Retrofit call. onMessageReceived takes the title and body from
 * the notification payload or from the data map, copies the data's type and to_contact_chat values
 * into instance fields, and then calls mostrarNotificacion. That method posts either a chat
 * notification or a main-screen notification under the same id, and then wakes the screen briefly.
 */
package com.eldarex.humanapp.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.request.ProcesaTokenRequest;
import com.eldarex.humanapp.model.response.ProcesaTokenResponse;
import com.eldarex.humanapp.services.ApiUtils;
import com.eldarex.humanapp.ui.activities.ChatActivity;
import com.eldarex.humanapp.ui.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Instance state reset and filled by onMessageReceived for each message and read by
     * mostrarNotificacion, which tests this field rather than its own type parameter.
     */
    String TYPE="Web";
    String TO_CONTACT_CHAT="TO_CONTACT_CHAT";
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Saves the new token and tries to register it; the request is sent only if the company
        // and employee are already stored.
        enviarTokenAlServidor(s);
    }

    private static final String SHARED_PREF_NAME = "mysharedpref";
    private static final String KEY_TOKEN = "keytoken";
    private static final String KEY_IDIO = "keyidio";
    private static final String KEY_COMP = "keycompany";
    private static final String KEY_EMP = "keyemployee";
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        final String refreshedToken = sharedPreferences.getString(KEY_TOKEN, null);

        // Every message re-saves and re-sends the stored token, so the server registration repeats
        // each time; if no token is stored, the null written removes the key and no request is
        // sent.
        onNewToken(refreshedToken);

        // A data-only message carries its title and body in the data. Only the title falls back to
        // an empty string. The body is passed on as is.
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : message.getData().get("title");
        String body = notification != null ? notification.getBody() : message.getData().get("body");
        if(title == null)
            title = "";

        // Wrapping the data map lets a missing key surface as a JSONException from get, which the
        // try below relies on.
        JSONObject jsonObject = new JSONObject(message.getData());

        System.out.println("Title: : "+title);
        System.out.println("Body: : "+body);
        System.out.println("getMessageType: : "+message.getMessageType());
        System.out.println("Body: : "+jsonObject);



        // A message without "type" or "to_contact_chat" keeps these initial values, not the previous
        // message's.
        TYPE = "Web";
        TO_CONTACT_CHAT = "TO_CONTACT_CHAT";
        try {
            // A missing type already throws here, before either field is assigned.
            System.out.println("Body: : "+jsonObject.get("type"));
             // If "type" is missing, the JSONException skips both assignments. If only
             // "to_contact_chat" is missing, TYPE is updated and TO_CONTACT_CHAT is not.
             TYPE=jsonObject.get("type").toString();
             TO_CONTACT_CHAT=jsonObject.get("to_contact_chat").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("Body: : "+TYPE);
        mostrarNotificacion(title, body,TYPE,TO_CONTACT_CHAT);
    }

    /**
     * Posts one notification per message. A type containing "Chat" posts only when toContactChat
     * differs from ChatActivity.user2Active (a null user2Active counts as different) and sets no
     * tap intent. Any other type opens MainActivity. Both branches use notification id 1, so each
     * new notification replaces the previous one.
     */
    private void mostrarNotificacion(String title, String body,String type,String toContactChat) {
        String channelId = "my_channel_id_01";
        NotificationManager  mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channels exist only from Android O; creating an id that already exists keeps the
        // importance, lights and vibration it was first created with.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel mChannel = new NotificationChannel(channelId, "My Notifications", importance);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // The pattern reads: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }


        System.out.println("El chat es: : : : :++ "+type);
        // This equals the type parameter because onMessageReceived passes TYPE; contains also
        // matches any longer type that includes "Chat".
        if(TYPE.contains("Chat")){
            System.out.println("El chat es: : : : : "+ChatActivity.user2Active);
            System.out.println("El chat es: : : : : "+toContactChat);
            // Only notify when the message is not for the chat currently open
            if(!toContactChat.equals(ChatActivity.user2Active)){
                System.out.println("Vista de chat activa usuario igual");
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
                mBuilder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.mipmap.ic_worksocial)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSound(alarmSound)
                        .setContentInfo("Info");
                mBuilder.setColor(getResources().getColor(R.color.colorAccent));
                mNotificationManager.notify(1, mBuilder.build());
            }

        }
        else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("IS_FROM_PUSH_PARAM", true);
            intent.putExtra("TITLE_PARAM", title);
            intent.putExtra("BODY_PARAM", body);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // finished rather than a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_ONE_SHOT, the intent can be sent only once; a later
            // notification updates its extras. MainActivity reads the push flag, title and body
            // from these extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_worksocial)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSound(alarmSound)
                    .setContentInfo("Info");
            mBuilder.setColor(getResources().getColor(R.color.colorAccent));
            System.out.println("El chat es: : : : : "+ TYPE);
            mBuilder.setContentIntent(resultPendingIntent);
            mNotificationManager.notify(1, mBuilder.build());
        }

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the wake lock is acquired, so the screen
        // lights for every incoming message; the lock is released after 10 s.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "example");
        wl.acquire(10000);

    }

    /****************************************Enviar Token al servidor ****************************************/


    private void enviarTokenAlServidor(final String token) {

        // apply updates the in-memory preferences at once and writes to disk later, so tipoSO read
        // below is the same token just stored.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_TOKEN,token);
        editor.apply();
        String detalle = sharedPreferences.getString(KEY_IDIO, null);
        String compañia = sharedPreferences.getString(KEY_COMP, null);
        String employee = sharedPreferences.getString(KEY_EMP, null);
        String tipoSO = sharedPreferences.getString(KEY_TOKEN, null);
        // The detalle value from KEY_IDIO may be null and is sent as it is. For example, company
        // "A1", employee "42" and a stored token give a request with numEmpleado 42.
        if (compañia != null && employee != null && tipoSO != null) {
            ProcesaTokenRequest procesaTokenRequest = new ProcesaTokenRequest();



            // parseInt throws NumberFormatException when the stored employee value is not a
            // decimal integer, and nothing in this method catches it.
            procesaTokenRequest.setNumEmpleado(Integer.parseInt(employee));
            procesaTokenRequest.setClaveCia(compañia);
            procesaTokenRequest.setDetalle(detalle);
            procesaTokenRequest.setToken(tipoSO);

            // enqueue runs the request off the calling thread, and Retrofit on Android delivers
            // onResponse or onFailure on the main thread, where the Toast below is shown.
            ApiUtils.getAPIService().procesaToken(procesaTokenRequest).enqueue(new Callback<ProcesaTokenResponse>() {
                @Override
                public void onResponse(Call<ProcesaTokenResponse> call, Response<ProcesaTokenResponse> response) {


                    // isSuccessful covers HTTP codes 200 to 299; codigo comes from the parsed
                    // response body.
                    if (response.isSuccessful()) {
                        Log.i("onSuccess:", "MyFirebaseMessage: " + response.body().codigo);
                    } else {
                        Log.i("onSuccess-  ", String.valueOf(response.code()));

                        Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onFailure(Call<ProcesaTokenResponse> call, Throwable t) {
                    // Network and conversion errors arrive here and are only logged; the next
                    // token refresh or received message sends the registration again.
                    Log.i("onFailure::::::::  ", String.valueOf(t.getMessage()));

                }
            });
        }
    }

}
