/*
 * Keeps the base behavior unchanged: the caller supplies audio through feed and ends it with stop.
 */
package com.lanvatia.aiengine;

/**
 * 由调用方送入音频的测评
 */
final class EvalByFeed extends Eval {
    EvalByFeed(Engine engine) {
        super(engine);
    }
}
