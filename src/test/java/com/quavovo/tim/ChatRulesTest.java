/*
 * Tests the chat's failure and signalling rules using the helpers of ChatJobsTest and the login
 * from ChatApp. A failed send is recognised by IMMessage status 3 and a sent one by status 2.
 * Signalling goes through ChatEngineFactory: setSpareListener receives custom C2C data and
 * sendCustomMessage sends it. IMFactoryCompat and VEventTable show the effects of logging out.
 */
package com.quavovo.tim;

import static com.quavovo.tim.ChatJobsTest.clickAction;
import static com.quavovo.tim.ChatJobsTest.contents;
import static com.quavovo.tim.ChatJobsTest.inbox;
import static com.quavovo.tim.ChatJobsTest.items;
import static com.quavovo.tim.ChatJobsTest.openChatDialog;
import static com.quavovo.tim.ChatJobsTest.openChatScreen;
import static com.quavovo.tim.ChatJobsTest.png;
import static com.quavovo.tim.ChatJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.kit.R;
import com.cytetor.live.IMFactoryCompat;
import com.quavovo.analytics.dao.VEventTable;
import com.quavovo.tim.session.fragment.TMessageDialogFragment;
import com.ralberen.FoundationSetup;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the chat rests on: a failed send is marked and resent from its row, a login of the same account elsewhere
 * takes the engine offline, custom C2C messages are the signalling channel (spare listener), and the chat dialog shows
 * only its own peer's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class ChatRulesTest {

    @Before
    public void setUp() throws Exception {
        ChatApp.start();
    }

    @After
    public void tearDown() throws Exception {
        ChatApp.stop();
    }

    @Test
    public void aFailedImageIsMarkedAndItsAlertResendsIt() throws Exception {
        TIMManager teacher = ChatApp.teacher("t-fail");
        final List<TIMMessage> inbox = inbox(teacher);
        Activity screen = openChatScreen("t-fail");
        final View root = screen.findViewById(android.R.id.content);

        // A path in the temp directory that does not exist yet, so picking it makes the send fail;
        // the nanoTime suffix keeps it unique.
        File picked = new File(png(4, 4).getParentFile(), "later-" + System.nanoTime() + ".png");
        clickAction(root, 0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // One row with status 3, the failed mark, and nothing reached the teacher.
        ChatApp.waitFor(() -> items(root).size() == 1 && items(root).get(0).getStatus() == 3);
        assertTrue(inbox.isEmpty());

        // The file now exists and holds a 5x3 image, so a resend can succeed.
        Files.copy(png(5, 3).toPath(), picked.toPath());
        final RecyclerView list = root.findViewById(R.id.messageListView);
        // Waits for the row to be laid out before reading its alert view.
        ChatApp.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View alert = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_item_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        // Clicking the visible alert resends that same message from its row.
        alert.performClick();

        ChatApp.waitFor(() -> inbox.size() == 1 && items(root).get(0).getStatus() == 2);
        // Width 5 shows the resend read the file as it is now.
        assertEquals(5, ((TIMImageElem) inbox.get(0).getElement(0)).getImageList().get(0).getWidth());
    }

    @Test
    public void aLoginOfTheSameAccountElsewhereTakesTheEngineOffline() throws Exception {
        assertTrue(ChatEngineFactory.getInstance().isOnline());
        // A second client logs in as the student's own account.
        TIMManager other = ChatApp.teacher(ChatApp.STUDENT);
        assertEquals(ChatApp.STUDENT, other.getLoginUser());
        ChatApp.waitFor(() -> !ChatEngineFactory.getInstance().isOnline());
        // The other client is logged out here, since ChatApp.stop only handles the student's
        // clients.
        other.logout(null);
    }

    @Test
    public void aLogoutByTheUserIsCountedAsLogoutTim() throws Exception {
        // With these arguments, unlike stop's, the logout must also leave a logoutTim event in the
        // analytics table.
        IMFactoryCompat.logout(false, true);
        ChatApp.waitFor(() -> !ChatEngineFactory.getInstance().isOnline()
                && VEventTable.getInstance().readMap().values().toString().contains("logoutTim"));
    }

    @Test
    public void customMessagesAreTheSignallingChannel() throws Exception {
        final List<String> spare = new ArrayList<>();
        // The spare listener gets the sender and the raw bytes of a custom element, joined as
        // from:data for one assert.
        ChatEngineFactory.getInstance().setSpareListener((from, data) -> spare.add(from + ":" + new String(data)));
        TIMManager teacher = ChatApp.teacher("t-signal");
        final List<TIMMessage> inbox = inbox(teacher);

        TIMMessage invite = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // A custom element carries raw bytes, not text.
        elem.setData("ai-begin".getBytes());
        invite.addElement(elem);
        teacher.getConversation(TIMConversationType.C2C, ChatApp.STUDENT).sendMessage(invite, null);
        ChatApp.waitFor(() -> spare.size() == 1);
        assertEquals("t-signal:ai-begin", spare.get(0));

        // A reply through the engine reaches the teacher as a custom element with the same bytes.
        ChatEngineFactory.getInstance().sendCustomMessage("t-signal", "ai-accept".getBytes());
        ChatApp.waitFor(() -> inbox.size() == 1);
        assertArrayEquals("ai-accept".getBytes(), ((TIMCustomElem) inbox.get(0).getElement(0)).getData());

        // online only: nothing waits for a teacher who is offline, while a kept message is handed over at the login
        teacher.logout(null);
        // Sent while the teacher is logged out and never delivered later. The text sent next
        // through the student's shared TIMManager is kept and handed over at the login.
        ChatEngineFactory.getInstance().sendCustomMessage("t-signal", "ai-refuse".getBytes());
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "t-signal").sendMessage(text("kept"), null);
        ChatApp.login(teacher, "t-signal");
        // Waits for any new message, then asserts exactly two, so a late ai-refuse would fail the
        // test.
        ChatApp.waitFor(() -> inbox.size() > 1);
        assertEquals(2, inbox.size());
        assertEquals("kept", ((TIMTextElem) inbox.get(1).getElement(0)).getText());
    }

    @Test
    public void theChatDialogShowsOnlyItsOwnPeer() throws Exception {
        TIMManager teacher = ChatApp.teacher("t-own");
        TIMManager stranger = ChatApp.teacher("t-other");
        final TMessageDialogFragment dialog = openChatDialog("t-own");
        ChatApp.waitFor(() -> dialog.getView() != null);

        // The stranger's message is sent first; the dialog must show the teacher's message but
        // never the stranger's.
        stranger.getConversation(TIMConversationType.C2C, ChatApp.STUDENT).sendMessage(text("not for this dialog"), null);
        teacher.getConversation(TIMConversationType.C2C, ChatApp.STUDENT).sendMessage(text("for this dialog"), null);

        ChatApp.waitFor(() -> contents(dialog.getView()).contains("for this dialog"));
        assertFalse(contents(dialog.getView()).contains("not for this dialog"));
    }
}
