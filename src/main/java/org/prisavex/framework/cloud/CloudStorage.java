package org.prisavex.framework.cloud;

import android.content.Context;

import org.prisavex.framework.disposable.Disposable;

/**
 * Abstract base for cloud upload backends. It holds a Context and a protected token that
 * subclasses can read, and leaves upload, token refresh, token URL and dispose to subclasses.
 */
@SuppressWarnings("ALL")
public abstract class CloudStorage implements Disposable {
    /**
     * Null until setToken is called.
     */
    protected String token = null;
    private Context mContext;


    public CloudStorage(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setToken(String token) {
        this.token = token;
    }

    abstract public void uploadFile(String filePath, String fileKey,
                                    OnCloudUploadListener cloudUploadListener);

    abstract public void refreshToken();

    abstract public String getTokenUrl();

}
