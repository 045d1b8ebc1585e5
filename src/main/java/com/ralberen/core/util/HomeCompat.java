package com.ralberen.core.util;

public class HomeCompat {

    /**
     * Stays -1 until setHomeIndex is called.
     */
    private static int homeIndex = -1;

    private static boolean createHome = Boolean.FALSE;

    private static boolean todoChange;

    public static int getHomeIndex() {
        return homeIndex;
    }

    public static void setHomeIndex(int index) {
        homeIndex = index;
    }

    public static void setHome(boolean ishome) {
        createHome = ishome;
    }

    public static boolean isHome() {
        return createHome;
    }

    public static boolean isTodoChange() {
        return todoChange;
    }

    public static void setTodoChange(boolean todoChange) {
        HomeCompat.todoChange = todoChange;
    }
}
