/*
 * Base for error and startup-state handling bound to an AiModule. Subclasses react to call and
 * SDK-init codes and to poor network, and show or dismiss the connect error. dispose drops the
 * module, after which getModule returns null.
 */
package com.quavovo.ailive.module;

import org.prisavex.framework.disposable.Disposable;

public abstract class AiError implements Disposable {
    public final String TAG="AiError";
    private AiModule module;

    protected AiError(AiModule module){
        this.module=module;
    }

    public AiModule getModule(){
        return module;
    }

    @Override
    public void dispose() {
        module=null;
    }

    public abstract  void onCallError(int code);
    public abstract void onInitSDK(int code);
    public abstract void onPoorNetwork();
    public abstract void showConnectError();
    public abstract void dismissConnectError();

}
