/*
 * An RxJava observer base that prints errors and ignores completion, so subclasses only have to
 * supply onNext.
 */
package com.ralberen.rx;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of the older API calls: callers override onNext and, where they need it, onError.
 */
public abstract class RxCall<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
