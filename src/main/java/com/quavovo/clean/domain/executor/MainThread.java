package com.quavovo.clean.domain.executor;

/**
 * {@link Interactor} will use this abstraction in order to post results and errors in the main {@link Thread}.
 */
public interface MainThread {

    /**
     * Results and errors reach the main thread through these methods.
     */
    void post(final Runnable runnable);

    void postDelayed(final Runnable runnable, long timeDelayed);

    void removeCallbacks(final Runnable runnable);

    /**
     * After destroy, pending posts may no longer run.
     */
    void destroy();
}
