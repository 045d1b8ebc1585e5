// Stand-in for update_app's UpdateCallback (com.vector.update_app, not served by a registry).
package com.vector.update_app;

public class UpdateCallback {

    /**
     * The json is ignored and an empty bean comes back, so isUpdate is false, unlike update_app,
     * whose default reads the bean's fields from the JSON.
     */
    protected UpdateAppBean parseJson(String json) {
        return new UpdateAppBean();
    }

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    protected void onAfter() {
    }

    protected void noNewApp(String error) {
    }

    protected void onBefore() {
    }
}
