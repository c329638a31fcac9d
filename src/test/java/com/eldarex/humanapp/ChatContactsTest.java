/*
 * Robolectric tests of the contacts screen and the user-list adapter. Most tests set up roster
 * friendships with befriend, open a session with session, build ChatContactsActivity, and then
 * poll its RecyclerView with waitFor until roster, presence or message updates reach the rows. A
 * second connection from colleague acts as another user: its disconnecting or sending drives the
 * presence and order changes the tests expect. The adapter test uses no chat at all; it binds rows
 * against a local HTTP server that serves one picture.
 */
package com.eldarex.humanapp;

import static com.eldarex.humanapp.AppTestSupport.befriend;
import static com.eldarex.humanapp.AppTestSupport.colleague;
import static com.eldarex.humanapp.AppTestSupport.row;
import static com.eldarex.humanapp.AppTestSupport.rowText;
import static com.eldarex.humanapp.AppTestSupport.session;
import static com.eldarex.humanapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldarex.humanapp.model.ItemList;
import com.eldarex.humanapp.ui.activities.ChatActivity;
import com.eldarex.humanapp.ui.activities.ChatContactsActivity;
import com.eldarex.humanapp.ui.activities.UserListActivity;
import com.eldarex.humanapp.ui.adapter.UserListAdapter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ChatContactsTest {

    /**
     * A row counts as online only when its status view is VISIBLE, so both INVISIBLE and GONE
     * count as offline.
     */
    private static boolean online(View row) {
        return row.findViewById(R.id.statusConnection).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theContactsShowTheRosterWithNamesAndLivePresence() throws Exception {
        // The friendship and the colleague's connection exist before the session opens, so the
        // roster already lists 172-2 and its presence is available.
        befriend("172-1", "172-2");
        XMPPTCPConnection bruno = colleague("172-2");
        session("ELDAREX", "172", "1");
        ChatContactsActivity contacts = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
        RecyclerView list = contacts.findViewById(R.id.reciclerContacts);
        // Rows arrive asynchronously, so the null check must come first; online on a missing row
        // would throw a NullPointerException.
        waitFor(() -> row(list, "172-2") != null && online(row(list, "172-2")));
        assertEquals("Bruno Diaz Mora", rowText(row(list, "172-2"), R.id.txtNameUser));

        // Closing the colleague's connection must turn its existing row offline without reopening
        // the screen.
        bruno.disconnect();
        waitFor(() -> !online(row(list, "172-2")));
    }

    @Test
    public void theSearchFiltersAMessageMovesItsSenderUpAndATapOpensTheChat() throws Exception {
        befriend("172-3", "172-4");
        // Two friends give exactly two rows, which the later child counts of 1 and 2 depend on.
        befriend("172-3", "172-2");
        session("ELDAREX", "172", "3");
        ChatContactsActivity contacts = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
        RecyclerView list = contacts.findViewById(R.id.reciclerContacts);
        waitFor(() -> row(list, "172-2") != null && row(list, "172-4") != null);

        SearchView search = contacts.findViewById(R.id.searchViewContacts);
        // The false argument sets the text without submitting it, so the list is expected to
        // filter on the text change alone; the query leaves only 172-4's row.
        search.setQuery("ANIB", false);
        waitFor(() -> list.getChildCount() == 1 && row(list, "172-4") != null);
        // An empty query must bring back both rows.
        search.setQuery("", false);
        waitFor(() -> list.getChildCount() == 2);

        // The id at position 1 is read rather than hard-coded, so the test holds whatever order
        // the screen first chose.
        String last = rowText(list.findViewHolderForAdapterPosition(1).itemView, R.id.idUser);
        XMPPTCPConnection sender = colleague(last);
        // A message from that contact to the session account 172-3 should move its row to position
        // 0.
        ChatManager.getInstanceFor(sender).chatWith(JidCreate.entityBareFrom("172-3@" + AppTestSupport.DOMAIN)).send("Hola");
        // Position 0 can be briefly unbound while the list rearranges, hence the null check before
        // reading it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && last.equals(rowText(list.findViewHolderForAdapterPosition(0).itemView, R.id.idUser)));
        sender.disconnect();

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The click goes to the header view inside the row, not to the row itself.
        first.findViewById(R.id.idHeader).performClick();
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(last, chat.getCharSequenceExtra("clv_num").toString());
        assertEquals(rowText(first, R.id.txtNameUser), chat.getCharSequenceExtra("username").toString());
    }

    @Test
    public void theOwnAccountInTheRosterIsLeftOut() throws Exception {
        befriend("172-1", "172-3");
        befriend("172-1", "172-4");
        XMPPTCPConnection self = colleague("172-1");
        // The account is added to its own roster, so the roster holds 172-1 beside 172-3 and
        // 172-4, and the screen must drop it.
        Roster.getInstanceFor(self).createEntry(JidCreate.bareFrom("172-1@" + AppTestSupport.DOMAIN), null, null);
        self.disconnect();
        session("ELDAREX", "172", "1");
        ChatContactsActivity contacts = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
        RecyclerView list = contacts.findViewById(R.id.reciclerContacts);
        // Waiting for both real contacts first proves the roster has loaded, so the null result
        // for 172-1 means it was left out, not just not yet shown.
        waitFor(() -> row(list, "172-3") != null && row(list, "172-4") != null);
        assertNull(row(list, "172-1"));
    }

    @Test
    public void userRowsFilterIgnoringCaseAndARowWithoutPhotoShowsNoEarlierPicture() throws Exception {
        MockWebServer photos = new MockWebServer();
        // One response is queued, holding the bytes of an app drawable, so Picasso decodes a real
        // PNG for Ana's single photo request.
        photos.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/chat_avatar.png")))));
        ItemList ana = new ItemList();
        ana.setName("Ana Lopez Ruiz");
        ana.setPhoto(photos.url("/ana.png").toString());
        // Bruno gets no photo, so binding him must clear whatever picture the view held before.
        ItemList bruno = new ItemList();
        bruno.setName("Bruno Diaz Mora");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UserListAdapter users = new UserListAdapter(new ArrayList<>(List.of(ana, bruno)), screen);
        // Upper-case BRUNO matches one of the two names, so the filter ignores case.
        users.filter("BRUNO");
        assertEquals(1, users.getItemCount());
        // The empty filter restores both items before positions 0 and 1 are bound below.
        users.filter("");

        // The parent needs a layout manager before a holder can be created and inflated in it.
        RecyclerView parent = new RecyclerView(screen);
        parent.setLayoutManager(new LinearLayoutManager(screen));
        UserListAdapter.ViewHolderDatos row = users.onCreateViewHolder(parent, 0);
        ImageView picture = row.itemView.findViewById(R.id.imgViewImageUser);
        users.onBindViewHolder(row, 0);
        // Once the photo arrives, Picasso has set its own drawable; the class is checked by its
        // simple name.
        waitFor(() -> picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // The same holder is rebound with the photo-less item, as a recycled row would be; it must
        // not keep Ana's picture.
        users.onBindViewHolder(row, 1);
        assertFalse(picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        photos.shutdown();
    }

    @Test
    public void theAddButtonOpensTheColleagueSearch() {
        session("ELDAREX", "172", "2");
        ChatContactsActivity contacts = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
        contacts.findViewById(R.id.addContacs).performClick();
        assertEquals(UserListActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
        // Opening the colleague search also finishes the contacts screen.
        assertTrue(contacts.isFinishing());
    }
}
