/*
 * Callback that receives an integer score value.
 */
package com.norravo.observer;

public interface ScoreObserver {
    void observerScore(int score);
}
