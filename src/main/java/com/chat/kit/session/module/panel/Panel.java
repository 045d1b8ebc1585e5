/*
 * Common panel lifecycle: resume, pause and destroy are optional no-ops, while observer
 * registration and activity results must be implemented.
 */
package com.chat.kit.session.module.panel;

import android.content.Intent;

public abstract class Panel {

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public abstract void registerObservers(boolean register);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
