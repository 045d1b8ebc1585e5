/*
 * Drives the chat UI end to end. A teacher client from ChatApp.teacher sends or receives, and the
 * screen or dialog under test is opened through ChatKit or TMessageDialogFragment. Results are
 * read from the message list's MsgAdapter data or from the teacher's inbox. The static helpers are
 * also used by ChatRulesTest. Every wait goes through ChatApp.waitFor so the main looper runs.
 */
package com.quavovo.tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.kit.ChatKit;
import com.chat.kit.R;
import com.chat.kit.custom.DefalutP2PSessionCustomization;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.module.list.MsgAdapter;
import com.quavovo.tim.session.activity.TP2PMessageActivity;
import com.quavovo.tim.session.fragment.TMessageDialogFragment;
import com.ralberen.FoundationSetup;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import android.app.Application;

import stubserver.ChatRoutes;
import stubserver.FoundationRoutes;

/**
 * Chat: the chat screen sends a text and an image; it shows the history of the conversation; the quick phrases
 * come from the server (a teacher's message reaching the in-class chat dialog: ChatRulesTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class ChatJobsTest {

    @Before
    public void setUp() throws Exception {
        ChatApp.start();
    }

    @After
    public void tearDown() throws Exception {
        ChatApp.stop();
    }

    /**
     * Builds a message with one text element, the form the teacher clients send in these tests.
     */
    static TIMMessage text(String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        return message;
    }

    /**
     * Reads the adapter's backing data rather than the laid-out rows, so counts include rows not
     * on screen.
     */
    static List<IMMessage> items(View root) {
        RecyclerView list = root.findViewById(R.id.messageListView);
        return ((MsgAdapter) list.getAdapter()).getData();
    }

    static List<String> contents(View root) {
        List<String> contents = new ArrayList<>();
        for (IMMessage message : items(root)) {
            contents.add(message.getContent());
        }
        return contents;
    }

    /** What the teacher's client received. */
    static List<TIMMessage> inbox(TIMManager teacher) {
        // The listener only sees messages arriving after this call, so tests take the inbox before
        // anything is sent.
        final List<TIMMessage> inbox = new ArrayList<>();
        teacher.addMessageListener(msgs -> inbox.addAll(msgs));
        return inbox;
    }

    static TMessageDialogFragment openChatDialog(String teacher) {
        // Hosts the dialog in a plain FragmentActivity with an AppCompat theme set before it is
        // shown.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // The peer account, its title, the P2P session type and a customization go to the dialog
        // as extras.
        Bundle extras = new Bundle();
        extras.putString("account", teacher);
        extras.putString("account_title", "Teacher");
        extras.putSerializable("type", SessionTypeEnum.P2P);
        extras.putSerializable("customization", new DefalutP2PSessionCustomization());
        return TMessageDialogFragment.show(host, extras);
    }

    static Activity openChatScreen(String teacher) {
        Application app = RuntimeEnvironment.getApplication();
        // startP2PSession only starts an intent. Robolectric records it, and the test checks its
        // target and builds TP2PMessageActivity from that same intent.
        ChatKit.startP2PSession(app, teacher);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TP2PMessageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TP2PMessageActivity.class, intent).setup().get();
    }

    static void clickAction(View root, int index) {
        // Opens the more-actions panel first; in these tests action 0 is the image pick and action
        // 1 the quick phrases.
        root.findViewById(R.id.buttonMoreFuntionInText).performClick();
        ((LinearLayout) root.findViewById(R.id.actionsLayout)).getChildAt(index).performClick();
    }

    /**
     * Writes a real PNG of the given size to a temp file, so the width of the sent image can be
     * checked.
     */
    static File png(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void chatScreenSendsATextAndAnImage() throws Exception {
        TIMManager teacher = ChatApp.teacher("t-send");
        final List<TIMMessage> inbox = inbox(teacher);
        final Activity screen = openChatScreen("t-send");
        View root = screen.findViewById(android.R.id.content);

        ((EditText) root.findViewById(R.id.editTextMessage)).setText("Good morning");
        root.findViewById(R.id.buttonSendMessage).performClick();
        // The first message the teacher receives is the text.
        ChatApp.waitFor(() -> inbox.size() == 1);
        assertEquals("Good morning", ((TIMTextElem) inbox.get(0).getElement(0)).getText());

        clickAction(root, 0);
        // The image action starts a GET_CONTENT picker for a result; the test answers it with the
        // temp PNG's file URI.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = png(8, 6);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ChatApp.waitFor(() -> inbox.size() == 2);
        TIMElem elem = inbox.get(1).getElement(0);
        // 8 is the width of the picked 8x6 image.
        assertEquals(8, ((TIMImageElem) elem).getImageList().get(0).getWidth());
        // both sent messages are in the list, marked sent
        ChatApp.waitFor(() -> items(root).size() == 2 && items(root).get(0).getStatus() == 2 && items(root).get(1).getStatus() == 2);
        // the screen readied the engine's UI part (ChatClient slot): its picture upload got a token
        ChatApp.waitFor(() -> !ChatRoutes.PICTURE_UPTOKENS.isEmpty());
    }

    @Test
    public void chatScreenShowsTheHistoryOfTheConversation() throws Exception {
        TIMManager teacher = ChatApp.teacher("t-history");
        // Twenty-five messages, more than one page: the screen shows 20 first and 25 after
        // scrolling to the top.
        for (int i = 1; i <= 25; i++) {
            teacher.getConversation(TIMConversationType.C2C, ChatApp.STUDENT).sendMessage(text("h" + i), null);
        }
        // A condition that is already true runs the looper for one 50 ms round, so the sends
        // settle before the screen opens.
        ChatApp.waitFor(() -> true);

        final Activity screen = openChatScreen("t-history");
        final View root = screen.findViewById(android.R.id.content);
        ChatApp.waitFor(() -> items(root).size() == 20);
        // scrolling to the top fetches the older page
        ((RecyclerView) root.findViewById(R.id.messageListView)).scrollToPosition(0);
        ChatApp.waitFor(() -> items(root).size() == 25);

        List<String> contents = contents(root);
        // Oldest first: h1 at index 0 and h25 at index 24.
        assertEquals("h1", contents.get(0));
        assertEquals("h25", contents.get(24));
        // Twenty-five distinct ids show the older page added no copies of rows already shown.
        Set<String> ids = new HashSet<>();
        for (IMMessage message : items(root)) {
            assertEquals("t-history", message.getSessionId());
            ids.add(message.getMsgId());
        }
        assertEquals(25, ids.size());
    }

    @Test
    public void quickPhrasesFromTheServerFillTheInput() throws Exception {
        // The picker lists the second argument, two spaces, then the first, as the expected string
        // below shows.
        FoundationRoutes.addPhrase("请再说一遍", "Say it again, please");
        final TMessageDialogFragment dialog = openChatDialog("t-phrase");
        ChatApp.waitFor(() -> dialog.getView() != null);

        clickAction(dialog.getView(), 1);
        // The phrase picker is a Dialog; getLatestDialog returns the one just opened.
        Dialog phrases = ShadowDialog.getLatestDialog();
        final ListView list = phrases.findViewById(R.id.phrase_list);
        final String phrase = "Say it again, please  请再说一遍";
        ChatApp.waitFor(() -> list.getAdapter().getCount() == 1 && phrase.equals(list.getAdapter().getItem(0)));

        // Clicking the row copies its full text into the input field.
        list.performItemClick(null, 0, 0);
        assertEquals(phrase, ((EditText) dialog.getView().findViewById(R.id.editTextMessage)).getText().toString());
    }
}
