/*
 * Records call events like CallRecordCompat does, but a student event's message is sent to the
 * peer with sendP2PMessage rather than only imported locally. Student labels carry Chinese and
 * English text. Every event is reported through a queued call-history request with the current
 * account uid. Teacher events use identity 0 and student events use identity 1.
 */
package com.cytetor.rtc.util;

import com.chat.kit.msg.MsgDirection;
import com.chat.kit.msg.TextMessage;
import com.ralberen.kernel.account.AccountCompat;
import com.quavovo.tim.ChatEngineFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class WebCallRecordCompat {

    public static void saveTearcherEndSession( String from ,String lessionId ){
        // The teacher hang-up creates no chat message here. It only reports code 11 with identity
        // 0.
        saveTearcherEndSessionImpl( from , 11 ,lessionId) ;
    }

    public static void saveStudentEndSession( String from ,String lessionId ){
        saveStudentEndSessionImpl( from , "学生挂断 student hung up" , 21  ,lessionId);
    }


    public static void saveStudentCancelSession( String from ,String lessionId ){
        saveStudentEndSessionImpl( from , "学生取消 student cancelled the call" , 22 ,lessionId);
    }

    public static void saveStudentRejectSession( String from ,String lessionId ){
        // The four-argument call resolves by arity to the private overload below.
        saveStudentRejectSession( from , "学生拒绝 student refused the call" , 23 ,lessionId);
    }

    public static void saveStudentAcceptSession( String from ,String lessionId ){
        saveStudentEndSessionImpl( from , "学生接听 student answered the call" , 20 ,lessionId);
    }



    private static void saveStudentEndSessionImpl( String from , String body , int act ,String lessionId ){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        TextMessage msg = new TextMessage();
        msg.setFrom(from);

        msg.setMsgDirection( MsgDirection.Out );

        Calendar calendar = Calendar.getInstance();
        msg.setTime( calendar.getTimeInMillis() );
        msg.setBody(StringCompat.string(sdf.format(calendar.getTime()) , body));

        if (ChatEngineFactory.getInstance() != null) {
            // Without an engine instance the peer gets no message, but the report still runs.
            ChatEngineFactory.getInstance().sendP2PMessage(msg);
        }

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

        if (ChatEngineFactory.getInstance() != null) {
            ChatEngineFactory.getInstance().sendP2PMessage(msg);
        }

        // This path reports identity 1, like the other student events here and in
        // CallRecordCompat.
        reportCalling( lessionId , msg.getTime() , 1 , from, act );
    }

    /**
     * The timestamp comes from the current time directly, because no message exists to take it
     * from.
     */
    private static void saveTearcherEndSessionImpl( String from , int act , String lessionId ){
        Calendar calendar = Calendar.getInstance();
        reportCalling( lessionId , calendar.getTimeInMillis() , 0 , from, act );
    }

    /**
     * The uid is captured before queuing, so a later account switch does not change this report.
     * If Lite.task is null, nothing is sent.
     */
    private static void reportCalling(final String lesson_id , final long ctime , final int identity , final String nickName, final int act )  {
        final String sid =  AccountCompat.getAccountUid();
        Runnable task = new Runnable(){
            @Override
            public void run() {
                try {
                    // The response is ignored, and exceptions are only printed, so failures are
                    // silent.
                    Lite.api.callHistory( sid , lesson_id , ctime , identity , nickName , act);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if( Lite.task != null ) {
            Lite.task.queueTask(task);
        }
    }
}
