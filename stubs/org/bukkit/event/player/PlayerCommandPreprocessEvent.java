// Stand-in for the Bukkit API: a player typed a command; the server runs the message as the handlers leave it.
package org.bukkit.event.player;

public class PlayerCommandPreprocessEvent {
    private String message;

    public PlayerCommandPreprocessEvent(String message) { this.message = message; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
