// Stand-in for the Bukkit server: loads the plug-in that plugin.yml names, passes it events and commands,
// and reads console lines from standard input (see run).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender(null, null);
    private final Map<String, Player> players = new HashMap<>();
    private final JavaPlugin plugin;

    /** Loads the plug-in with its data folder in pluginsFolder and enables it. */
    public Server(File pluginsFolder) throws Exception {
        // Each new Server replaces the static one here, while Bukkit's setServer refuses a second
        // server.
        Bukkit.server = this;
        PluginDescriptionFile description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public CommandSender getConsoleSender() { return console; }

    /**
     * Runs one console line: "join <player> <world> <health> [permission ...]", "cmd <player> <command line>",
     * "shoot <shooter> <victim>", "stop" (returns false), or else a console command.
     */
    public boolean run(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "stop":
                return false;
            case "join":
                String[] join = line.split(" +");
                Player player = new Player(join[1], () -> join[2], Double.parseDouble(join[3]),
                        new HashSet<>(Arrays.asList(join).subList(4, join.length)));
                players.put(player.getName(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
                break;
            case "cmd":
                PlayerCommandPreprocessEvent command = new PlayerCommandPreprocessEvent(words[2]);
                pluginManager.callEvent(command);
                dispatch(players.get(words[1]), command.getMessage().replaceFirst("^/", ""));
                break;
            case "shoot":
                Player shooter = players.get(words[1]);
                EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent((Arrow) () -> shooter, players.get(words[2]));
                pluginManager.callEvent(hit);
                System.out.println(words[1] + "'s arrow hit " + words[2] + (hit.isCancelled() ? ": cancelled" : ": damaged"));
                break;
            default:
                dispatch(console, line);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        String label = args[0].toLowerCase();
        if (plugin.getDescription().getCommands().containsKey(label)) {
            // The boolean from onCommand is ignored, whereas Bukkit sends the command's usage text
            // from plugin.yml when it is false; aliases and the command's permission in plugin.yml
            // are not consulted either, unlike Bukkit.
            plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(args, 1, args.length));
        } else {
            sender.sendMessage("Unknown command");
        }
    }

    public void stop() { plugin.onDisable(); }

    /** Starts the server with the plugins folder given (default "plugins") and runs console lines until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!server.run(line)) break;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }
}
