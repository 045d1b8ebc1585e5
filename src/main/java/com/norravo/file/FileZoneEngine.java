/*
 * Base class for file-upload backends that holds a Context and a replaceable token. Subclasses
 * upload a local file, report through FileCall, supply a token URL and refresh the token.
 */
package com.norravo.file;

import android.content.Context;

public abstract class FileZoneEngine {
    protected String token = null;
    private Context mContext;

    public FileZoneEngine(Context context) {
        this.mContext = context;
    }


    public Context getContext(){
        return mContext;
    }

    public void setToken(String newToken) {
        token = newToken;
    }

    public abstract void uploadFile(String localPath, String suffix, FileCall callListener);

    public abstract String getTokenUrl();

    public abstract void refreshToken();//刷新token
}
