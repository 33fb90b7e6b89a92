/*
 * Relays a Twitch channel's chat into the game over IRC and keeps the set of players who receive
 * it. onEnable loads the config and, if it is enabled, creates the recipient list and schedules
 * Startup; otherwise it disables the plugin. Startup reads the prefix and flags, registers the
 * listeners and the tv command, and then connects the bot. The static fields are shared with the
 * commands and listeners, and most of them are set only once Startup has run.
 */
package uk.co.drarelin.cross.twitch;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import uk.co.drarelin.cross.twitch.events.ChatEvent;
import uk.co.drarelin.cross.twitch.events.JoinLeaveEvent;
import uk.co.drarelin.cross.twitch.irc.IRCBot;
import uk.co.drarelin.cross.twitch.util.Colours;

public class Twitch extends JavaPlugin {

	Twitch p = this;

	/**
	 * Stays null until Startup runs, so onDisable swallows any exception, including one thrown
	 * because the bot was never created.
	 */
	public static IRCBot bot;

	public static String streamer;
	public static String streamer2;
	public static String login;
	public static String prefix;

	/**
	 * Holds the players who receive relayed chat. It is a CopyOnWriteArrayList so SendMessage can
	 * iterate over it while the async chat thread or commands add and remove players.
	 */
	public static List<Player> IRCUsers;
	
	public static boolean enablefornewplayers;
	public static boolean dualmode;
	public static Logger log;


	@Override
	public void onDisable(){
		try {
			bot.quitServer();
			bot.dispose();
		} catch (Exception e){}
	}

	@Override
	public void onEnable(){
		log = Bukkit.getLogger();
		SettingsManager.getInstance().setup(p);
		if (SettingsManager.getInstance().getConfig().getBoolean("enabled")){
			IRCUsers = new CopyOnWriteArrayList<>();
			// Waits 40 ticks (about two seconds at the normal 20 ticks per second) before reading
			// the rest of the config and connecting.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Startup(), 40L);
		} else {
			Twitch.log.log(Level.WARNING, "TwitchIRC is disabled, please set up " +
					"config.yml!");
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}

	class Startup implements Runnable {

		@Override
		public void run() {
			PluginManager pm = getServer().getPluginManager();
			prefix = Colours.format(SettingsManager.getInstance().getConfig().getString("prefix"));
			// A prefix of "none" in any case is replaced by the default white and aqua "[TV] "
			// tag.
			if (prefix.toLowerCase().equals("none")){
				prefix = ChatColor.WHITE + "[" + ChatColor.AQUA + "TV" + ChatColor.WHITE + "] ";
			}
			enablefornewplayers = SettingsManager.getInstance().getConfig().getBoolean("enable-for-new-players");
			dualmode = SettingsManager.getInstance().getConfig().getBoolean("dual-mode");
			pm.registerEvents(new JoinLeaveEvent(), p);
			pm.registerEvents(new ChatEvent(), p);
			getCommand("tv").setExecutor(new CommandHandler(p));
			// The join listener only covers later joins, so players who are already online are
			// added here.
			if (enablefornewplayers){
				for (Player all : Bukkit.getServer().getOnlinePlayers()){
					IRCUsers.add(all);
				}
			}

			streamer = SettingsManager.getInstance().getConfig().getString("twitch-channel");
			if (dualmode){
				streamer2 = SettingsManager.getInstance().getConfig().getString("twitch-channel-2");
			}
			login = SettingsManager.getInstance().getConfig().getString("login");
			String password = SettingsManager.getInstance().getConfig().getString("password");

			bot = new IRCBot(login, SettingsManager.getInstance().getConfig().getBoolean("debug"));
			try {
				// Builds the host from the channel name, so a channel "foo" connects to
				// "foo.jtvirc.com" on port 6667.
				bot.connect(streamer + ".jtvirc.com", 6667, password);
				bot.joinChannel("#" + streamer);
				if (dualmode){
					bot.joinChannel("#" + streamer2);
				}
			} catch (UnknownHostException ex) {
				log.log(Level.WARNING, "twitch-channel is not correct or stream " +
						"is offline!");
				Bukkit.getPluginManager().disablePlugin(p);
			} catch (Exception ex){
				bot.disconnect();
				SendMessage(ChatColor.DARK_RED + "TwitchIRC" + ChatColor.WHITE + ": " + "Error, check console");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends the text to every player currently in IRCUsers.
	 */
	public static void SendMessage(String message) {
		if (!IRCUsers.isEmpty()) {
			for (Player pl : IRCUsers) {
				pl.sendMessage(message);
			}
		}
	}
}
