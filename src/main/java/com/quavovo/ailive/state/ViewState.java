/*
 * Keeps a process-wide list of StatePresenter objects and passes resume, pause, stop and destroy
 * calls on to each of them. It is itself a StatePresenter, so each of its four lifecycle methods
 * routes through notifyListener to every registered presenter. getInstance creates the shared
 * instance lazily, and release disposes its list and drops it.
 */
package com.quavovo.ailive.state;

import com.ralberen.kernel.clean.StatePresenter;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.disposable.Disposable;

public class ViewState implements Disposable, StatePresenter {
    private static ViewState INSTANCE;
    /**
     * Presenters are notified in the order they were added. One added twice is called twice, and
     * remove drops only its first occurrence.
     */
    private List<StatePresenter> presenterList = new ArrayList<>();

    public static ViewState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ViewState();
        }
        return INSTANCE;
    }

    /**
     * After release, the next getInstance call builds a fresh instance with an empty list.
     */
    public static void release() {
        if (INSTANCE != null) {
            INSTANCE.dispose();
            INSTANCE = null;
        }
    }

    private ViewState() {

    }

    public void addStatePresenter(StatePresenter statePresenter) {
        presenterList.add(statePresenter);
    }

    public void removeStatePresenter(StatePresenter statePresenter) {
        presenterList.remove(statePresenter);
    }

    @Override
    public void dispose() {
        presenterList.clear();
        presenterList = null;
    }

    final int TYPE_RESUME = 1;
    final int TYPE_PAUSE = 2;
    final int TYPE_STOP = 3;
    final int TYPE_DESTROY = 4;

    /**
     * Type values other than the four constants are ignored.
     */
    protected void notifyListener(int type) {
        // Iterating a snapshot lets a presenter add or remove presenters inside its callback
        // without breaking the loop. Such changes take effect from the next notification.
        List<StatePresenter> presenterListCopy = new ArrayList<>(presenterList);
        if (type == TYPE_RESUME) {
            for (StatePresenter presenter : presenterListCopy) {
                presenter.resume();
            }
        } else if (type == TYPE_PAUSE) {
            for (StatePresenter presenter : presenterListCopy) {
                presenter.pause();
            }
        } else if (type == TYPE_STOP) {
            for (StatePresenter presenter : presenterListCopy) {
                presenter.stop();
            }
        } else if (type == TYPE_DESTROY) {
            for (StatePresenter presenter : presenterListCopy) {
                presenter.destroy();
            }
        }
    }

    @Override
    public void resume() {
        notifyListener(TYPE_RESUME);
    }

    @Override
    public void pause() {
        notifyListener(TYPE_PAUSE);
    }

    @Override
    public void stop() {
        notifyListener(TYPE_STOP);
    }

    @Override
    public void destroy() {
        notifyListener(TYPE_DESTROY);
}
}
