package me.Torretro.UltraUtilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the update service for a resource's latest version. The address is the system property
 * ultrautilities.update-url, or the public update API, with the resource id appended.
 */
public class Updater
{
	
	private final JavaPlugin plugin;
	private final int resourceId;
	
	public Updater(JavaPlugin plugin, int resourceId)
	{
		this.plugin = plugin;
		this.resourceId = resourceId;
	}
	
	// true when the service names another version than the running one
	public boolean checkForUpdates() throws Exception
	{
		URL url = new URL(System.getProperty("ultrautilities.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId);
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)))
		{
			return !plugin.getDescription().getVersion().equals(reader.readLine());
		}
	}
}
