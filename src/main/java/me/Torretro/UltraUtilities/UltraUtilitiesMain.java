/*
 * Bukkit plugin that loads config.yml and messages.yml at enable, registers itself for its own
 * events and can run an update check once, storing the result in the update field. That field then
 * decides what the join notification and the check subcommand show. The handlers rewrite
 * configured command aliases to /ultrautilities, notify permitted players of an update on join,
 * and cancel arrow damage a player deals to themself according to the Bow settings and a per-world
 * blacklist. The ultrautilities command prints help, the version, live config values or the stored
 * update status, or reloads both files; reload reads messages.yml through the file handle that
 * createFiles sets during enable.
 */
package me.Torretro.UltraUtilities;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both plugin and listener, which is why onEnable passes this same instance twice to
 * registerEvents.
 */
public class UltraUtilitiesMain extends JavaPlugin implements Listener
{
	
	/**
	 * Parsed contents of messages.yml; every player-facing text except the help page and config
	 * listing is read from here through getSpecialConfig.
	 */
	private FileConfiguration messagesCfg;
	/**
	 * Handle to messages.yml in the data folder; it is null until createFiles runs, so reload must
	 * not run before onEnable.
	 */
	private File messages;
	
	/**
	 * Result of the enable-time update check; it stays at its default false when checking is
	 * disabled in config or the check throws.
	 */
	boolean update;
	
	/**
	 * Re-reads config.yml, first writing the bundled default if the file is missing, then
	 * re-parses messages.yml from the stored handle; unlike createFiles it does not restore a
	 * deleted messages.yml from the jar.
	 */
	public void reload()
	{
		this.saveDefaultConfig();
		this.reloadConfig();
		this.messagesCfg = YamlConfiguration.loadConfiguration(messages);
	}
	
	// rewrites configured aliases to /ultrautilities, keeping the arguments
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onCommand(PlayerCommandPreprocessEvent event)
	{
		// The first token keeps its slash, so aliases must be listed with it; for alias "/uu",
		// "/uu reload" becomes "/ultrautilities reload".
		String message = event.getMessage();
		// Splitting on a single space keeps empty tokens between doubled spaces, and rejoining
		// with single spaces puts that spacing back; trailing spaces are dropped by split.
		String[] sMsg = message.split(" ");
		
		List<String> aliases = this.getConfig().getStringList("Aliases.Commands.UltraUtilities");
		
		// The loop does not stop at the first match; a duplicate alias only rebuilds the same
		// string again.
		for (String alias : aliases)
		{
				if (sMsg[0].equalsIgnoreCase(alias))
				{
					String rewritten = "/ultrautilities";
					for (int i = 1; i < sMsg.length; i++) {
						rewritten = rewritten + " " + sMsg[i];
					}
					 
					event.setMessage(rewritten);
				}
		}
	}
	
	// MISC SECTION
	
	public FileConfiguration getSpecialConfig()
	{
		return this.messagesCfg;
	}
	
	public void createFiles()
	{
		// Stored in the field so that reload can re-parse the same file later.
		messages = new File(getDataFolder(), "messages.yml");
		
		if (!messages.exists())
		{
			// Creates the data folder first so that saveResource has somewhere to copy the bundled
			// messages.yml; passing false never overwrites a file that is already there.
			messages.getParentFile().mkdirs();
			saveResource("messages.yml", false);
		}
	
		// A fresh configuration is created before loading, so if the load fails and only a stack
		// trace is printed, messagesCfg is empty rather than null.
		messagesCfg = new YamlConfiguration();
		
		try
		{
			messagesCfg.load(messages);
		} catch(IOException | InvalidConfigurationException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters: config.yml defaults are written before messages.yml is prepared, and both
	 * must exist before any handler reads them.
	 */
	public void loadConfigManager()
	{
		this.saveDefaultConfig();
		this.createFiles();
	}
	
	// ENABLE
	public void onEnable()
	{
		// Configuration is loaded before handlers are registered, so no event can reach a handler
		// before both files are read.
		loadConfigManager();
		getServer().getPluginManager().registerEvents(this, this);
		
		// UPDATER AND CONSOLE
		
		if (getConfig().getBoolean("Updater.check-for-updates"))
		{
			// checkForUpdates returning true is treated as the running version being outdated,
			// which prints the banner and sets update.
			Updater updater = new Updater(this, 55991);
		    try
		    {
		        if (updater.checkForUpdates())
		        {
		            getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&4=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-="));
		            getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou are using an older version of UltraUtilities! &4[&d" + this.getDescription().getVersion() + "&4]"));
		            getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&aDownload the newest version here&f:"));
		            getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&bhttps://plugin.example/download"));
		            getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&4=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-="));
		       		
		            update = true;
		        } else
		        {
		            getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&d&lUltra&a&lUtilities&r&7] &aPlugin is up to date! - [&e" + this.getDescription().getVersion() + "&a]"));
		            
		            update = false;
		        }
		    } catch (Exception e)
		    {
		        // Any exception from the check lands here, leaving update at false, so players are
		        // later told the plugin is up to date.
		        getLogger().info("Could not check for updates! Stacktrace:");
		        e.printStackTrace();
		    }
		}
		
		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&d&lUltra&a&lUtilities&r&7] &f&l>&r &aPlugin has been Enabled!"));
	}
	
	// PLAYER JOIN EVENT
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoinEvent(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();
		 
		// Three gates in order: both Updater switches in config.yml, the notification permission,
		// then the stored check result; failing any sends nothing.
		if (getConfig().getBoolean("Updater.check-for-updates") && getConfig().getBoolean("Updater.update-notification-on-join"))
		{
			if (player.hasPermission("ultrautilities.update.notification"))
			{
				if (update)
				{
					List<String> updateNotificationJoinMessage = getSpecialConfig().getStringList("Updater.update-notification-on-join");
					for (String updateNotificationJoin : updateNotificationJoinMessage)
					{
						// Colour codes are translated before %version% is replaced, and the
						// placeholder is filled with the running version, not the newer one.
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', updateNotificationJoin).replace("%version%", this.getDescription().getVersion()));
					}
				} else
				{
					return;
				}
			}
		}
	}
		 
	// DISABLE
	public void onDisable()
	{
		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&d&lUltra&a&lUtilities&r&7] &f&l>&r &cPlugin has been Disabled!"));
	}
	
	// FEATURES
	
	@EventHandler(ignoreCancelled = true)
	public void onDamage(EntityDamageByEntityEvent e)
	{
	    //get blacklisted worlds from config.yml
	    List<String> worldList = getConfig().getStringList("disabled-worlds.prevent-bow-self-damage");
	    // A world is blacklisted when the shooter's current world name exactly matches, with case,
	    // any listed entry; the victim's world is not consulted, and an empty list blacklists
	    // nothing.
	    boolean blacklistedWorld = false;
	    for (String world : worldList)
	    {
	        // Non-arrow or non-player hits never match, so blacklistedWorld stays false for them.
	        if (e.getDamager() instanceof Arrow && ((Arrow) e.getDamager()).getShooter() instanceof Player)
	        {
	            Arrow arrow = (Arrow) e.getDamager();
	            Player shooter = (Player) arrow.getShooter();
	            if (shooter.getLocation().getWorld().getName().equals(world))
	            {
	                blacklistedWorld = true;
	            }
	        }
	    }
	    //if disable self damage is enabled, cancel arrow damage a player deals to himself
	    if (getConfig().getBoolean("Bow.disable-self-damage") && !getConfig().getBoolean("Bow.disable-self-damage-on-low-life-only"))
	    {
	        // This branch runs only when self-damage is disabled and low-life mode is off, so at
	        // most one of the two blocks below acts on a given hit.
	        if (!blacklistedWorld)
	        {
	            if (e.getDamager() instanceof Arrow && ((Arrow) e.getDamager()).getShooter() instanceof Player && e.getEntity() instanceof Player)
	            {
	                Arrow arrow = (Arrow) e.getDamager();
	                Player shooter = (Player) arrow.getShooter();
	                Player victim = (Player) e.getEntity();
	                // Self-hits are detected by comparing player names rather than object
	                // identity.
	                if (shooter.getName().equals(victim.getName()))
	                {
	                    e.setCancelled(true);
	                    // The message is skipped when disabled in config.yml or set to an empty
	                    // string in messages.yml.
	                    if (getConfig().getBoolean("Bow.enable-self-damage-message") && !"".equals(getSpecialConfig().getString("Messages.self-damage-message")))
	                    {
	                        shooter.sendMessage(ChatColor.translateAlternateColorCodes('&', getSpecialConfig().getString("Messages.self-damage-message")));
	                    }
	                } else
	                {
	                    // Hits already cancelled by an earlier listener never reach this handler,
	                    // so arrows fired at other players are left as other listeners decided.
	                    e.setCancelled(false);
	                }
	            }
	        }
	    }
	    //if disable self damage on low life only is on then do the same as above, but only when the player's health is at or below the configured amount
	    if (getConfig().getBoolean("Bow.disable-self-damage-on-low-life-only"))
	    {
	        // Low-life mode needs both switches on; with only the low-life switch set, nothing is
	        // cancelled.
	        if (getConfig().getBoolean("Bow.disable-self-damage") && !blacklistedWorld)
	        {
	            if (e.getDamager() instanceof Arrow && ((Arrow) e.getDamager()).getShooter() instanceof Player && e.getEntity() instanceof Player)
	            {
	                Arrow arrow = (Arrow) e.getDamager();
	                Player shooter = (Player) arrow.getShooter();
	                Player victim = (Player) e.getEntity();
	                if (shooter.getName().equals(victim.getName()))
	                {
	                    // Health is read before this hit is applied: with a threshold of 6.0, a
	                    // shooter at 5.0 health is spared the arrow, while one at 8.0 takes it; no
	                    // message is sent in this mode.
	                    if (victim.getHealth() <= getConfig().getDouble("Bow.amount-of-life-before-disable-self-damage"))
	                    {
	                        e.setCancelled(true);
	                    }
	                } else
	                {
	                    // Same reasoning as the earlier non-self branch: only uncancelled hits
	                    // arrive here.
	                    e.setCancelled(false);
	                }
	            }
	        }
	    }
	}
	
	// COMMANDS
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Every path returns true, so Bukkit never shows the command's usage text, even for
		// unknown subcommands.
		if (cmd.getName().equalsIgnoreCase("ultrautilities"))
		{
			// With no arguments the help page is shown without any permission check; an
			// unrecognised first argument shows the same page.
			if (args.length == 0)
			{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&d&l&m-------------------------------------------"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "                               &d&lUltra&a&lUtilities"));
				sender.sendMessage("");
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4\u2764 &dAuthor&r&f: &2&lAuthorName&r &8(&2AuthorAlias&8) - &7[&bhttps://author.example&7]"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4\u2764 &dSpigot Page&r&f: &bhttps://plugin.example"));
				sender.sendMessage("");
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities &8- &7Shows the help page."));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities check &8- &7Checks if there's any update available."));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities version &8- &7Shows the plugin's version."));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities config &8- &7Shows the configuration."));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities reload &8- &7Reloads the configuration."));
				sender.sendMessage("");
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "        &4<> &f= &4required   &2[] &f= &2optional"));
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&d&l&m-------------------------------------------"));
				return true;
			} else if (args.length >= 1)
			{
				if ((args[0].equalsIgnoreCase("version")) || (args[0].equalsIgnoreCase("v")))
				{
					if (sender.hasPermission("ultrautilities.version"))
					{
						// Each reply is the messages.yml prefix followed by the chosen entry, with
						// colour codes translated over the joined text.
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getSpecialConfig().getString("prefix") + getSpecialConfig().getString("Other.version-message").replace("%version%", this.getDescription().getVersion())));
						return true;
					} else
					{
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getSpecialConfig().getString("prefix") + getSpecialConfig().getString("Permissions.version-no-permission")));
						return true;
					}
				} else if ((args[0].equalsIgnoreCase("reload")) || (args[0].equalsIgnoreCase("r")))
				{
					if (sender.hasPermission("ultrautilities.reload"))
					{
						// Reloading happens before the confirmation is read, so the confirmation
						// comes from the freshly loaded messages.yml.
						reload();
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getSpecialConfig().getString("prefix") + getSpecialConfig().getString("Other.reload-complete-message")));
						return true;
					} else
					{
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getSpecialConfig().getString("prefix") + getSpecialConfig().getString("Permissions.reload-no-permission")));
						return true;
					}
				} else if ((args[0].equalsIgnoreCase("config")) || (args[0].equalsIgnoreCase("configuration")) || (args[0].equalsIgnoreCase("conf")))
				{
					if (sender.hasPermission("ultrautilities.config"))
					{
						// Values are read from config.yml at the time of the command, so they
						// reflect the last reload rather than the state at enable.
						boolean checkForUpdates = getConfig().getBoolean("Updater.check-for-updates");
						boolean notificationOnJoin = getConfig().getBoolean("Updater.update-notification-on-join");
						boolean disableSelfDamage = getConfig().getBoolean("Bow.disable-self-damage");
						boolean lowLifeOnly = getConfig().getBoolean("Bow.disable-self-damage-on-low-life-only");
						double lifeBeforeDisable = getConfig().getDouble("Bow.amount-of-life-before-disable-self-damage");
						
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a&l&m========================================"));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&bUpdater&f:"));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8\u2022 &bUpdate Checker&f: &7" + checkForUpdates));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8\u2022 &bUpdate Notification On Join&f: &7" + notificationOnJoin));
						sender.sendMessage("");
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&bBow&f:"));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8\u2022 &bDisable Self Damage&f: &7" + disableSelfDamage));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8\u2022 &bDisable Self Damage On Low Life Only&f: &7" + lowLifeOnly));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8\u2022 &bAmount of Life Before Disable Self Damage&f: &7" + lifeBeforeDisable));
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a&l&m========================================"));
						return true;
					} else
					{
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getSpecialConfig().getString("prefix") + getSpecialConfig().getString("Permissions.config-no-permission")));
						return true;
					}
				}
				else if ((args[0].equalsIgnoreCase("check")) || (args[0].equalsIgnoreCase("c")))
				{
					// The reply reports the result stored in update at enable; no new check runs,
					// and a reload does not change it.
					if (sender.hasPermission("ultrautilities.update.check"))
					{
						if (!update)
						{
							// Here the version is substituted after translation of the prefixed
							// string, whereas the available-update lines below translate each line
							// first and then substitute.
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getSpecialConfig().getString("prefix") + getSpecialConfig().getString("Updater.update-check-command-latest").replace("%version%", this.getDescription().getVersion())));
							return true;
						} else if (update)
						{
							List<String> updateCheckAvailableMessage = getSpecialConfig().getStringList("Updater.update-check-command-available");
							for (String updateCheckAvailable : updateCheckAvailableMessage)
							{
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', updateCheckAvailable).replace("%version%", this.getDescription().getVersion()));
							}
							
							return true;
						}
					} else
					{
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getSpecialConfig().getString("prefix") + getSpecialConfig().getString("Updater.update-check-no-permission")));
						return true;
					}
				} else
				{
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&d&l&m-------------------------------------------"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "                               &d&lUltra&a&lUtilities"));
					sender.sendMessage("");
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4\u2764 &dAuthor&r&f: &2&lAuthorName&r &8(&2AuthorAlias&8) - &7[&bhttps://author.example&7]"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4\u2764 &dSpigot Page&r&f: &bhttps://plugin.example"));
					sender.sendMessage("");
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities &8- &7Shows the help page."));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities check &8- &7Checks if there's any update available."));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities version &8- &7Shows the plugin's version."));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities config &8- &7Shows the configuration."));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e\u2022 &a/ultrautilities reload &8- &7Reloads the configuration."));
					sender.sendMessage("");
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "        &4<> &f= &4required   &2[] &f= &2optional"));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&d&l&m-------------------------------------------"));
					return true;
				}
			}
		}
		// Reached only for another command name routed to this executor; it is also reported as
		// handled.
		return true;
	}
}
