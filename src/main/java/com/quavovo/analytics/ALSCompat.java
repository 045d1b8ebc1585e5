/*
 * Static helpers that feed the Analytics singleton. reportHttpStatus logs HTTP results and turns
 * every non-200 code into an error event, report wraps a plain message as a log event, bindAccount
 * sets the account and uid stored with later events, and agree filters URIs.
 */
package com.quavovo.analytics;

import android.text.TextUtils;

import com.ralberen.kernel.logger.LogEventBody;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;

import java.net.HttpURLConnection;

import org.prisavex.framework.util.StringCompat;

public class ALSCompat {
    /**
     * Returns false for a null or empty URI and for any URI ending in favicon.ico; every other URI
     * passes.
     */
    public static final boolean agree(final String uri){
        if (TextUtils.isEmpty(uri))
            return false;
        return !uri.endsWith("favicon.ico");
    }

    public static final void reportHttpStatus(final String catalog,final int code, final String des){

        if (code==HttpURLConnection.HTTP_OK){
            L.i(catalog,code," ",des);
        }else{
            L.e(catalog,StringCompat.string(code," ",des));
            // The error key is the word http joined with the code, so code 404 gives http404, with
            // des as its message.
            LogEventBody eventBody = LogEventCompat.buildError(StringCompat.string("http",code),des);
            reportEvent(eventBody);
        }
    }

    public static final void reportEvent(final LogEventBody objs){
       if(Analytics.getInstance()!=null){
           Analytics.getInstance().reportEvent(objs);
       }
    }

    public static final void report(final String message){
        LogEventBody eventBody = LogEventCompat.buildLogger( "log",message,null);
        reportEvent(eventBody);
    }

    /**
     * 绑定账户
     * @param account 用户名
     */
    public static final void bindAccount(final String account,final String uid){
        if(Analytics.getInstance()!=null){
            Analytics.getInstance().setBindAccount(account,uid);
        }
    }



}
