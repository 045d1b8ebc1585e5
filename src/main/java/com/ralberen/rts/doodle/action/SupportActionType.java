/*
 * One shared instance maps integer type codes to Action subclasses, and addSupportActionType is
 * synchronized so registrations from several threads do not race on the HashMap.
 */
package com.ralberen.rts.doodle.action;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of the action classes that the board can rebuild, by type code.
 */
public class SupportActionType {

    private static final SupportActionType instance = new SupportActionType();

    private final Map<Integer, Class<? extends Action>> types = new HashMap<>();

    public static SupportActionType getInstance() {
        return instance;
    }

    public synchronized void addSupportActionType(int type, Class<? extends Action> clazz) {
        // A code registered twice keeps the later class.
        types.put(type, clazz);
    }
}
