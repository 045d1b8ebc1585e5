/*
 * Forwards one changeLoadUrlOnline call to its Callback, then drops the reference so any later run
 * of this task does nothing.
 */
package drl.arch.hybrid.fragment;

public class LocalErrorTask implements Runnable {
    private Callback fragment;

    public LocalErrorTask(Callback fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment != null) {
            fragment.changeLoadUrlOnline();
        }
        fragment = null;
    }

    public interface Callback {
        void changeLoadUrlOnline();
    }


}
