/*
 * Records call events as chat messages and reports each one to the server's call history. Each
 * public method picks a label and an action code and hands them to one of three private builders.
 * A builder stamps a TextMessage with the current time, gives it a body made from the "yyyy.MM.dd
 * HH:mm" minute and the label, and imports it into the chat engine when one exists. It then queues
 * a background call-history report. Teacher events are stored as incoming messages and reported
 * with identity 0. Student events are stored as outgoing messages and reported with identity 1.
 */
package com.cytetor.rtc.util;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.tim.ChatEngineFactory;
import com.chat.kit.msg.MsgDirection;
import com.chat.kit.msg.TextMessage;
import com.ralberen.kernel.account.AccountCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class CallRecordCompat {


    /**
     * The call-in event goes through the same teacher builder as the hang-up. The two differ only
     * in label and in code (10 here, 11 for hang-up).
     */
    public static void saveTearcherStartSession( String from , String lessionId ){
        saveTearcherEndSessionImpl( from , "教师呼入" , 10 , lessionId);
    }

    public static void saveTearcherEndSession( String from ,String lessionId ){
        saveTearcherEndSessionImpl( from , "教师挂断" , 11 ,lessionId) ;
    }

    public static void saveStudentEndSession( String from ,String lessionId ){
        saveStudentEndSessionImpl( from , "学生挂断" , 21  ,lessionId);
    }

    public static void saveStudentCancelSession( String from ,String lessionId ){
        saveStudentEndSessionImpl( from , "学生取消" , 22 ,lessionId);
    }

    public static void saveStudentRejectSession( String from ,String lessionId ){
        // The four-argument call resolves to the private overload of the same name. That overload
        // does the same steps as saveStudentEndSessionImpl.
        saveStudentRejectSession( from , "学生拒绝" , 23 ,lessionId);
    }

    public static void saveStudentAcceptSession( String from ,String lessionId ){
        saveStudentEndSessionImpl( from , "学生接听" , 20 ,lessionId);
    }

    private static void saveStudentEndSessionImpl( String from , String body , int act ,String lessionId ){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        TextMessage msg = new TextMessage();
        msg.setFrom(from);

        msg.setMsgDirection( MsgDirection.Out );

        Calendar calendar = Calendar.getInstance();
        // The timestamp and the body's minute text come from one Calendar instance, so the two
        // always agree.
        msg.setTime( calendar.getTimeInMillis() );
        msg.setBody(StringCompat.string(sdf.format(calendar.getTime()) , body));
        // With no engine instance the message is not stored, but the server report below still
        // runs.
        if( ChatEngineFactory.getInstance() != null ) {
            ChatEngineFactory.getInstance().importMessage(msg);
        }

        // Sends msg.getTime(), the same millisecond value the message carries.
        reportCalling( lessionId , msg.getTime() , 1 , from, act );
    }

    private static void saveStudentRejectSession( String from , String body , int act ,String lessionId ){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        TextMessage msg = new TextMessage();
        msg.setFrom(from);
        msg.setMsgDirection( MsgDirection.Out );

        Calendar calendar = Calendar.getInstance();
        msg.setTime( calendar.getTimeInMillis() );
        msg.setBody(StringCompat.string(sdf.format(calendar.getTime()) , body));
        if( ChatEngineFactory.getInstance() != null ) {
            ChatEngineFactory.getInstance().importMessage(msg);
        }

        reportCalling( lessionId , msg.getTime() , 1 , from, act );
    }

    private static void saveTearcherEndSessionImpl( String from , String body , int act , String lessionId ){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        TextMessage msg = new TextMessage();
        msg.setFrom(from);
        msg.setMsgDirection( MsgDirection.In );
        Calendar calendar = Calendar.getInstance();
        msg.setTime( calendar.getTimeInMillis() );
        msg.setBody(StringCompat.string(sdf.format(calendar.getTime()) , body));
        if( ChatEngineFactory.getInstance() != null ) {
            ChatEngineFactory.getInstance().importMessage(msg);
        }

        reportCalling( lessionId , msg.getTime() , 0 , from, act );
    }

    /**
     * Runs the history request on Lite.task. Any exception is printed and swallowed, so a failed
     * report is neither retried nor surfaced to the caller.
     */
    private static void reportCalling(final String lession_id , final long ctime , final int identity , final String nickName, final int act )  {
        // The account uid is read on the calling thread before queuing, so the report uses the
        // account that was active when the event happened.
        final String sid =  AccountCompat.getAccountUid();
        Runnable task = new Runnable(){
            @Override
            public void run() {
                try {
                    JSONObject object = Lite.api.callHistory( sid , lession_id , ctime , identity , nickName, act).body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // When no task runner exists, the event is not reported at all.
        if( Lite.task != null ) {
            Lite.task.queueTask(task);
        }
    }
}
