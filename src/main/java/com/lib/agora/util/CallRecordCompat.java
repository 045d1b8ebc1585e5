/*
 * Records call events as two local entries stamped with the same Calendar instant. One is a
 * TextMessage imported into the chat engine, whose body is a "yyyy.MM.dd HH:mm" timestamp plus an
 * action label. The other is an RtsMsg saved to RtsTable. The one-argument wrappers choose a fixed
 * label and pass it to one of three two-argument writers, which differ only in message direction
 * and in whose name fills the RtsMsg user and body. Each writer finally hands name, action and
 * time to getResTransinformation.
 */
package com.lib.agora.util;

import com.chat.kit.ChatEngine;
import com.chat.kit.ChatKit;
import com.chat.kit.common.dao.RtsTable;
import com.chat.kit.msg.RtsMsg;
import com.chat.kit.msg.TextMessage;
import com.cytetor.core.util.Value;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CallRecordCompat {
    public static void saveTearcherEndSession(String name) {
        saveTearcherEndSession(name, "\u6559\u5e08\u6302\u65ad");
    }

    public static void saveStudentEndSession(String name) {
        saveStudentEndSession(name, "\u5b66\u751f\u6302\u65ad");
    }

    public static void saveStudentCancelSession(String name) {
        // Routed through saveStudentEndSession, so a cancel is stored exactly like an end apart
        // from its action label.
        saveStudentEndSession(name, "\u5b66\u751f\u53d6\u6d88");
    }

    public static void saveStudentRejectSession(String name) {
        saveStudentRejectSession(name, "\u5b66\u751f\u62d2\u7edd");
    }

    public static void saveStudentcceptSession(String name) {
        // Also routed through saveStudentEndSession; only the action label differs.
        saveStudentEndSession(name, "\u5b66\u751f\u63a5\u542c");
    }

    /**
     * Direction 0, with the local account from ChatKit.getAccount as RtsMsg user, body and
     * account; name appears only as the TextMessage sender.
     */
    public static void saveStudentEndSession(String name, String action) {
        // A fresh SimpleDateFormat per call, so callers never share a formatter instance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        TextMessage message = new TextMessage();
        message.setFrom(name);
        message.setMsgDirection(0);
        // One Calendar read feeds the TextMessage time, the formatted body and the RtsMsg time, so
        // all three agree.
        Calendar calendar = Calendar.getInstance();
        message.setTime(calendar.getTimeInMillis());
        message.setBody(Value.string(sdf.format(calendar.getTime()), action));
        // The import is skipped when no ChatEngine instance exists, but the RtsTable save below
        // still runs.
        if (ChatEngine.getInstance() != null) {
            ChatEngine.getInstance().importMessage(message);
        }
        RtsMsg rtsMsg = new RtsMsg();
        rtsMsg.setAction(action);
        rtsMsg.setUser(ChatKit.getAccount());
        rtsMsg.setBody(ChatKit.getAccount());
        rtsMsg.setAccount(ChatKit.getAccount());
        rtsMsg.setTime(calendar.getTimeInMillis());
        RtsTable.getInstance().saveMessage(rtsMsg);
        getResTransinformation(name, action, rtsMsg.getTime());
    }

    /**
     * Same steps as saveStudentEndSession, kept as a separate entry point for the reject label.
     */
    public static void saveStudentRejectSession(String name, String action) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        TextMessage message = new TextMessage();
        message.setFrom(name);
        message.setMsgDirection(0);
        Calendar calendar = Calendar.getInstance();
        message.setTime(calendar.getTimeInMillis());
        message.setBody(Value.string(sdf.format(calendar.getTime()), action));
        if (ChatEngine.getInstance() != null) {
            ChatEngine.getInstance().importMessage(message);
        }
        RtsMsg rtsMsg = new RtsMsg();
        rtsMsg.setAction(action);
        rtsMsg.setUser(ChatKit.getAccount());
        rtsMsg.setBody(ChatKit.getAccount());
        rtsMsg.setAccount(ChatKit.getAccount());
        rtsMsg.setTime(calendar.getTimeInMillis());
        RtsTable.getInstance().saveMessage(rtsMsg);
        getResTransinformation(name, action, rtsMsg.getTime());
    }

    public static void saveTearcherEndSession(String name, String action) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        TextMessage message = new TextMessage();
        message.setFrom(name);
        // Direction 1 here, against 0 in the student writers.
        message.setMsgDirection(1);
        Calendar calendar = Calendar.getInstance();
        message.setTime(calendar.getTimeInMillis());
        message.setBody(Value.string(sdf.format(calendar.getTime()), action));
        if (ChatEngine.getInstance() != null) {
            ChatEngine.getInstance().importMessage(message);
        }
        RtsMsg rtsMsg = new RtsMsg();
        rtsMsg.setAction(action);
        // The peer's name, not the local account, is stored as user and body.
        rtsMsg.setUser(name);
        rtsMsg.setBody(name);
        rtsMsg.setAccount(ChatKit.getAccount());
        rtsMsg.setTime(calendar.getTimeInMillis());
        RtsTable.getInstance().saveMessage(rtsMsg);
        getResTransinformation(name, action, rtsMsg.getTime());
    }

    public static void getResTransinformation(String name, String action, long time) {
    }
}
