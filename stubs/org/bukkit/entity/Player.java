// Stand-in for the Bukkit API: a player online, standing in a world with some health.
package org.bukkit.entity;

import java.util.Set;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements Entity {
    private final World world;
    private final double health;

    public Player(String name, World world, double health, Set<String> permissions) {
        super(name, permissions);
        this.world = world;
        this.health = health;
    }

    public Location getLocation() { return new Location(world); }

    public double getHealth() { return health; }
}
