/*
 * Bridges a Twitch chat channel and the server's chat through an IRC bot. onEnable checks the
 * config's enabled flag and schedules Startup. Startup loads the prefixes and switches into static
 * fields, registers the listeners and the ttv command, then connects the bot on a background
 * thread. Other classes read these statics and call SendMessage, which delivers a line to every
 * player in IRCUsers, the players who have Twitch chat on.
 */
package uk.co.drarelin.TwitchIRC;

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

import uk.co.drarelin.TwitchIRC.events.ChatEvent;
import uk.co.drarelin.TwitchIRC.events.JoinLeaveEvent;
import uk.co.drarelin.TwitchIRC.irc.IRCBot;
import uk.co.drarelin.cross.twitch.SettingsManager;
import uk.co.drarelin.cross.twitch.util.Colours;

public class Twitch extends JavaPlugin
{
	Twitch p = this;

	/**
	 * Shared state set by onEnable and Startup and read by the listeners, subcommands and bot; the
	 * strings stay null until Startup has run.
	 */
	public static IRCBot bot;
	public static String streamer;
	public static String login;
	public static String prefix;
	public static String streamerPrefix;
	public static String modPrefix;
	/**
	 * Players who receive Twitch chat. It is a copy-on-write list, so SendMessage, called from the
	 * bot and the async chat handler, iterates a snapshot while the join, quit and toggle handlers
	 * change the list.
	 */
	public static List<Player> IRCUsers;
	public static boolean enableForNewPlayers;
	public static boolean disableChat;
	public static boolean showJoinMessage;
	public static boolean showLeaveMessage;
	public static Logger log;

	public void onDisable()
	{
		// Every exception is swallowed so that disabling finishes, including the null bot left
		// when Startup never ran.
		try
		{
			bot.quitServer();
			bot.dispose();
		}
		catch (Exception ex)
		{

		}
	}

	public void onEnable()
	{
		log = Bukkit.getLogger();
		SettingsManager.getInstance().setup(p);


		if (SettingsManager.getInstance().getConfig().getBoolean("enabled"))
		{
			IRCUsers = new CopyOnWriteArrayList<Player>();
			// start up 40 ticks later
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Startup(), 40L);
		}
		else
		{
			// With enabled false, no list is created and nothing is scheduled before the plugin
			// turns itself off.
			log.log(Level.WARNING, "TwitchIRC is disabled, please set up config.yml!");
			Bukkit.getPluginManager().disablePlugin(this);
		}

	}


	class Startup implements Runnable
	{
		@Override
		public void run()
		{
			PluginManager pm = getServer().getPluginManager();

			prefix = Colours.format(SettingsManager.getInstance().getConfig().getString("prefix"));
			// The check runs after formatting and ignores case, so "None" also selects the
			// built-in white and aqua TTV tag.
			if (prefix.toLowerCase().equals("none"))
			{
				prefix = ChatColor.WHITE + "[" + ChatColor.AQUA + "TTV" + ChatColor.WHITE + "] ";
			}

			// A space is appended so the role tag stands apart from the nick; for example "[Mod]"
			// becomes "[Mod] " before the name.
			streamerPrefix = Colours.format(SettingsManager.getInstance().getConfig().getString("streamer-prefix")) + " ";
			modPrefix = Colours.format(SettingsManager.getInstance().getConfig().getString("mod-prefix")) + " ";
			enableForNewPlayers = SettingsManager.getInstance().getConfig().getBoolean("enable-for-new-players");
			disableChat = SettingsManager.getInstance().getConfig().getBoolean("disable-normal-chat");
			showJoinMessage = SettingsManager.getInstance().getConfig().getBoolean("join-message");
			showLeaveMessage = SettingsManager.getInstance().getConfig().getBoolean("leave-message");

			pm.registerEvents(new JoinLeaveEvent(), p);
			pm.registerEvents(new ChatEvent(), p);


			getCommand("ttv").setExecutor(new CommandHandler(p));


			// Players already online at startup are added here, because the join listener only
			// sees later joins; only those with tv.read qualify.
			if (enableForNewPlayers)
			{
				for (Player pl : Bukkit.getServer().getOnlinePlayers())
				{
					if (pl.hasPermission("tv.read"))
					{
						IRCUsers.add(pl);
					}

				}
			}

			// Lowercased because the channel is joined and addressed as "#" plus this name.
			streamer = SettingsManager.getInstance().getConfig().getString("twitch-channel").toLowerCase();
			login = SettingsManager.getInstance().getConfig().getString("login");
			final String oauth = SettingsManager.getInstance().getConfig().getString("oauth");
			bot = new IRCBot(login, SettingsManager.getInstance().getConfig().getBoolean("debug"));
			// Without the "oauth:" prefix the bot never connects, but the listeners and the
			// command stay registered.
			if (oauth.startsWith("oauth:"))
			{
				// The bot connects on its own thread, so the server runs on while it tries. An
				// unknown host stops the plugin on the server thread; any other error disconnects,
				// tells readers and retries five seconds later while the plugin is enabled.
				Bukkit.getServer().getScheduler().runTaskAsynchronously(p, new Runnable()
				{
					@Override
					public void run()
					{
						// A pass that connects and joins leaves isConnected true, so the loop ends
						// after it.
						do
						{
							try
							{
								bot.connect("irc.twitch.tv", 6667, oauth);
								bot.joinChannel("#" + streamer);

							}
							catch (UnknownHostException e)
							{
								log.log(Level.WARNING, "twitch-channel is not correct or stream is offline!");
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(p, new Runnable()
								{
									@Override
									public void run()
									{
										Bukkit.getPluginManager().disablePlugin(p);
									}
								});
								return;
							}
							catch (Exception ex)
							{
								bot.disconnect();
								SendMessage(ChatColor.DARK_RED + "TwitchIRC" + ChatColor.WHITE + ": " + "Error, check console");
								ex.printStackTrace();
								try
								{
									Thread.sleep(5000L);
								}
								catch (InterruptedException e)
								{
									// An interrupt during the wait ends the retries for good.
									return;
								}
							}
						}
						while (!bot.isConnected() && isEnabled());
					}
				});
			}
			else
			{
				log.log(Level.SEVERE, "oauth in config.yml is not valid!");
				log.log(Level.SEVERE, "Use http://www.twitchapps.com/tmi/ to generate valid OAUTH.");
			}
		}
	}

	public static void SendMessage(String message)
	{
		if (!IRCUsers.isEmpty())
			for (Player pl : IRCUsers)
			{
				pl.sendMessage(message);
			}
	}
}
