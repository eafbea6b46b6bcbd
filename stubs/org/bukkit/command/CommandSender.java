// Stand-in for the Bukkit API: whoever sends a command. A sender without a name is the console,
// which prints what it is sent and holds every permission; others hold the ones they are given.
package org.bukkit.command;

import java.util.Set;

public class CommandSender {
    private final String name;
    private final Set<String> permissions;

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() { return name; }

    public void sendMessage(String message) { System.out.println(name == null ? message : name + ": " + message); }

    public boolean hasPermission(String permission) { return name == null || permissions.contains(permission); }
}
