// Stand-in for the Bukkit API: an arrow, which knows who fired it.
package org.bukkit.entity;

public interface Arrow extends Entity {
    Object getShooter();
}
