// Stand-in for the Bukkit API: the order handlers are called in, first to last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL, HIGHEST
}
