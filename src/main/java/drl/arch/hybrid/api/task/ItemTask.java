/*
 * Holds one queued request: its JSON parameters, callback and log id.
 */
package drl.arch.hybrid.api.task;

import drl.arch.hybrid.cordova.JSCallback;

public class ItemTask {

    public String hid;

    public String param;

    public JSCallback callback;
}
