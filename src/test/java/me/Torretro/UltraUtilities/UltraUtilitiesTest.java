/*
 * Starts the plug-in on a fresh Server for each scenario and checks, by what it prints, its
 * startup, update check, commands and arrow-damage listener. One local HTTP update service runs
 * for the whole class and answers from the shared versions map, which capture resets to 1.0 before
 * every test. The system property that pointUpdaterAt sets sends Updater's request to that
 * service. Console output is redirected into out, and run clears it before each line. Data files
 * live in a temporary plugins folder that tests edit and then reload.
 */
package me.Torretro.UltraUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import updates.UpdateService;

/** Loads the plug-in from plugin.yml on the stand-in server and drives it with console lines. */
class UltraUtilitiesTest
{
	/**
	 * Resource id to version, read by the update service on each request, so a put changes what
	 * the next start() is told; concurrent because the service handles requests on its own thread.
	 */
	static final Map<String, String> versions = new ConcurrentHashMap<>();
	static HttpServer updateService;
	
	/**
	 * JUnit gives each test a new empty folder, so files written by one test never reach the next;
	 * the plug-in's data folder is its UltraUtilities subfolder (see dataFile).
	 */
	@TempDir
	File plugins;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Read when JUnit creates the instance for a test, before capture swaps System.out, so release
	 * can put the real stream back.
	 */
	final PrintStream console = System.out;
	
	@BeforeAll
	static void startUpdateService() throws Exception
	{
		// Port 0 lets the system pick a free port, so no fixed port has to be free; pointUpdaterAt
		// reads the chosen port back.
		updateService = UpdateService.start(0, versions);
		pointUpdaterAt(updateService);
	}
	
	@AfterAll
	static void stopUpdateService()
	{
		updateService.stop(0);
	}
	
	static void pointUpdaterAt(HttpServer service)
	{
		System.setProperty("ultrautilities.update-url", "http://localhost:" + service.getAddress().getPort() + "/?resource=");
	}
	
	@BeforeEach
	void capture()
	{
		// Matches the plug-in's own version (see versionNamesPluginYmlVersion), so a test sees an
		// update only when it puts a different value.
		versions.put("55991", "1.0");
		// The plug-in logger prints through System.out for each record, so logger output and
		// sendMessage output both land in out.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}
	
	@AfterEach
	void release()
	{
		System.setOut(console);
		// startupCheckReportsOutdatedLatestOrUnreachable leaves the property on a stopped service;
		// restoring it keeps later tests from printing Could not check for updates.
		pointUpdaterAt(updateService);
	}
	
	Server start() throws Exception
	{
		// Each call loads plugin.yml, enables the plug-in and so runs the update check again
		// against the current versions map.
		return new Server(plugins);
	}
	
	// what the server printed for the line
	String run(Server server, String line)
	{
		// Clearing first makes the result only this line's output, e.g. run(server,
		// "ultrautilities v") returns just the version reply.
		out.reset();
		server.run(line);
		return out.toString(StandardCharsets.UTF_8);
	}
	
	Path dataFile(String name)
	{
		return plugins.toPath().resolve("UltraUtilities").resolve(name);
	}
	
	void edit(String file, String from, String to) throws Exception
	{
		Path path = dataFile(file);
		String text = Files.readString(path);
		// Fails, naming the text, if the default file no longer contains it, instead of writing an
		// unchanged file; replace changes every occurrence.
		assertTrue(text.contains(from), from);
		Files.writeString(path, text.replace(from, to));
	}
	
	// ENABLE, UPDATE CHECK, DISABLE
	
	@Test
	void enableWritesDefaultFilesAndKeepsExistingOnes() throws Exception
	{
		// dataFile("") is the data folder itself; creating it first lets the custom messages.yml
		// exist before enabling, so the plug-in must keep it while still writing the missing
		// config.yml.
		Files.createDirectories(dataFile(""));
		Files.writeString(dataFile("messages.yml"), "prefix: 'kept '\n");
		start();
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("Plugin has been Enabled!"));
		assertTrue(Files.readString(dataFile("config.yml")).contains("disable-self-damage: true"));
		assertEquals("prefix: 'kept '\n", Files.readString(dataFile("messages.yml")));
	}
	
	@Test
	void startupCheckReportsOutdatedLatestOrUnreachable() throws Exception
	{
		versions.put("55991", "2.0");
		start();
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("You are using an older version of UltraUtilities!"));
		
		out.reset();
		versions.put("55991", "1.0");
		start();
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("Plugin is up to date!"));
		
		out.reset();
		// Started and stopped at once, so nothing answers at its address; the check then fails and
		// enabling must still finish.
		HttpServer down = UpdateService.start(0, versions);
		down.stop(0);
		pointUpdaterAt(down);
		start();
		String printed = out.toString(StandardCharsets.UTF_8);
		assertTrue(printed.contains("Could not check for updates!"));
		assertTrue(printed.contains("Plugin has been Enabled!"));
	}
	
	@Test
	void stopPrintsDisabled() throws Exception
	{
		Server server = start();
		out.reset();
		server.stop();
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("Plugin has been Disabled!"));
	}
	
	// COMMANDS
	
	@Test
	void helpPageWithoutArgumentsOrForUnknownSubcommand() throws Exception
	{
		Server server = start();
		assertTrue(run(server, "ultrautilities").contains("/ultrautilities reload"));
		assertTrue(run(server, "ultrautilities nothing").contains("/ultrautilities reload"));
	}
	
	@Test
	void versionNamesPluginYmlVersion() throws Exception
	{
		Server server = start();
		assertTrue(run(server, "ultrautilities v").contains("Version \u00a7e1.0"));
	}
	
	@Test
	void reloadReadsEditedMessagesAndRewritesDeletedConfig() throws Exception
	{
		Server server = start();
		edit("messages.yml", "Configuration reloaded.", "Fresh messages.");
		Files.delete(dataFile("config.yml"));
		assertTrue(run(server, "ultrautilities reload").contains("Fresh messages."));
		assertTrue(Files.exists(dataFile("config.yml")));
	}
	
	@Test
	void configShowsTheLiveSettings() throws Exception
	{
		Server server = start();
		// An integer 9 in YAML is read as a double and shown as 9.0.
		edit("config.yml", "amount-of-life-before-disable-self-damage: 6.0", "amount-of-life-before-disable-self-damage: 9");
		run(server, "ultrautilities reload");
		String shown = run(server, "ultrautilities conf");
		assertTrue(shown.contains("Disable Self Damage\u00a7f: \u00a77true"));
		assertTrue(shown.contains("Disable Self Damage On Low Life Only\u00a7f: \u00a77false"));
		assertTrue(shown.contains("Amount of Life Before Disable Self Damage\u00a7f: \u00a779.0"));
	}
	
	@Test
	void checkAnswersTheStartupResult() throws Exception
	{
		// The reply comes from the check made at start, so the new version is put before the
		// second start() rather than before the command.
		assertTrue(run(start(), "ultrautilities c").contains("You are on the latest version, \u00a7e1.0"));
		versions.put("55991", "2.0");
		assertTrue(run(start(), "ultrautilities check").contains("An update is available!"));
	}
	
	@Test
	void playerWithoutPermissionsIsDenied() throws Exception
	{
		Server server = start();
		// No permission names follow the health, so Steve holds no permission node.
		run(server, "join Steve world 20");
		assertTrue(run(server, "cmd Steve /ultrautilities version").contains("You may not see the version."));
		assertTrue(run(server, "cmd Steve /ultrautilities reload").contains("You may not reload the configuration."));
		assertTrue(run(server, "cmd Steve /ultrautilities config").contains("You may not see the configuration."));
		assertTrue(run(server, "cmd Steve /ultrautilities check").contains("You may not check for updates."));
	}
	
	@Test
	void aliasBecomesUltrautilitiesWithItsArguments() throws Exception
	{
		Server server = start();
		run(server, "join Alex world 20 ultrautilities.version");
		// Upper- or lower-case /uu must give the same reply as /ultrautilities, while /uuu gets
		// the dispatcher's Unknown command.
		assertEquals(run(server, "cmd Alex /ultrautilities version"), run(server, "cmd Alex /UU version"));
		assertTrue(run(server, "cmd Alex /uu version").startsWith("Alex: \u00a77[\u00a7d\u00a7lUltra"));
		assertEquals("Alex: Unknown command\n", run(server, "cmd Alex /uuu version"));
	}
	
	// LISTENERS
	
	@Test
	void joinNoticeNeedsPermissionAndAnUpdate() throws Exception
	{
		versions.put("55991", "2.0");
		Server server = start();
		// The notice needs both a newer version at startup and the
		// ultrautilities.update.notification node; Steve has no node and the last server saw 1.0,
		// so both print nothing.
		assertEquals("Alex: \u00a7cAn update is available! You are on \u00a7e1.0\u00a7c.\n", run(server, "join Alex world 20 ultrautilities.update.notification"));
		assertEquals("", run(server, "join Steve world 20"));
		versions.put("55991", "1.0");
		assertEquals("", run(start(), "join Alex world 20 ultrautilities.update.notification"));
	}
	
	@Test
	void selfHitIsCancelledWithMessage() throws Exception
	{
		Server server = start();
		run(server, "join Alex world 20");
		// The message to the shooter comes first because the listener runs inside callEvent and
		// the server prints the outcome afterwards.
		assertEquals("Alex: \u00a7cYou cannot shoot yourself!\nAlex's arrow hit Alex: cancelled\n", run(server, "shoot Alex Alex"));
	}
	
	@Test
	void selfDamageMessageOffWhenDisabledOrEmpty() throws Exception
	{
		Server server = start();
		run(server, "join Alex world 20");
		edit("config.yml", "enable-self-damage-message: true", "enable-self-damage-message: false");
		run(server, "ultrautilities reload");
		assertEquals("Alex's arrow hit Alex: cancelled\n", run(server, "shoot Alex Alex"));
		edit("config.yml", "enable-self-damage-message: false", "enable-self-damage-message: true");
		edit("messages.yml", "'&cYou cannot shoot yourself!'", "''");
		run(server, "ultrautilities reload");
		assertEquals("Alex's arrow hit Alex: cancelled\n", run(server, "shoot Alex Alex"));
	}
	
	// another plug-in's protection, called before this plug-in's listener
	public static class Protection implements Listener
	{
		/**
		 * PluginManager sorts handlers by EventPriority order and LOWEST is its first constant, so
		 * this handler is among the first called.
		 */
		@EventHandler(priority = EventPriority.LOWEST)
		public void protect(EntityDamageByEntityEvent e)
		{
			e.setCancelled(true);
		}
	}
	
	@Test
	void arrowAtAnotherPlayerKeepsWhatOtherListenersDecided() throws Exception
	{
		Server server = start();
		run(server, "join Alex world 20");
		run(server, "join Steve world 20");
		assertEquals("Alex's arrow hit Steve: damaged\n", run(server, "shoot Alex Steve"));
		// Registered straight on the running server's manager; the shown registerEvents does not
		// use its plug-in argument.
		server.getPluginManager().registerEvents(new Protection(), null);
		// Hits on another player must keep what earlier handlers decided, damaged or cancelled, in
		// low-life mode too.
		assertEquals("Alex's arrow hit Steve: cancelled\n", run(server, "shoot Alex Steve"));
		edit("config.yml", "disable-self-damage-on-low-life-only: false", "disable-self-damage-on-low-life-only: true");
		run(server, "ultrautilities reload");
		assertEquals("Alex's arrow hit Steve: cancelled\n", run(server, "shoot Alex Steve"));
	}
	
	@Test
	void shooterInDisabledWorldIsNotProtected() throws Exception
	{
		Server server = start();
		edit("config.yml", "prevent-bow-self-damage: []", "prevent-bow-self-damage: [arena]");
		run(server, "ultrautilities reload");
		run(server, "join Alex arena 20");
		assertEquals("Alex's arrow hit Alex: damaged\n", run(server, "shoot Alex Alex"));
	}
	
	@Test
	void lowLifeModeProtectsOnlyAtOrBelowThreshold() throws Exception
	{
		Server server = start();
		edit("config.yml", "disable-self-damage-on-low-life-only: false", "disable-self-damage-on-low-life-only: true");
		run(server, "ultrautilities reload");
		// Default threshold is 6.0: health 6 is at it and protected, health 8 is above it and
		// takes the damage.
		run(server, "join Low world 6");
		run(server, "join High world 8");
		assertEquals("Low's arrow hit Low: cancelled\n", run(server, "shoot Low Low"));
		assertEquals("High's arrow hit High: damaged\n", run(server, "shoot High High"));
	}
}
