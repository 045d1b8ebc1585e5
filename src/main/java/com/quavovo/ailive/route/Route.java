/*
 * Base for command plugins. Each route registers the type strings it accepts, and isAgree lets a
 * manager decide whether to pass a command to onReceiveBlock.
 */
package com.quavovo.ailive.route;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.RouterState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.prisavex.framework.disposable.Disposable;

public abstract class Route implements RouterState, Disposable {
    private List<String> commandlist = new ArrayList<>();

    public void addCommand(String cmd) {
        commandlist.add(cmd);
    }

    public void addCommands(String... cmd) {
        if (cmd != null) {
            commandlist.addAll(Arrays.asList(cmd));
        }
    }

    /**
     * Matching is exact string equality, and duplicate registrations have no extra effect.
     */
    public boolean isAgree(String type) {
        return commandlist.contains(type);
    }

    /**
     * Hook that does nothing here; subclasses may override it.
     */
    public void init(AiModule module) {
    }

    public abstract void onReceiveBlock(AiModule module, RouteManager manager, String param, JSONObject jsonCommand, String type);
}
