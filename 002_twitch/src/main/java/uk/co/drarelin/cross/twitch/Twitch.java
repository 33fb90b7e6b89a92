/*
 * Bridges Twitch IRC chat and Minecraft chat for players who opt in. On enable it loads the config
 * and, two seconds later, runs Startup. Startup reads the settings into static fields, registers
 * the listeners and the /tv command, then connects the IRC bot on a background thread. Commands,
 * listeners and the bot share the static fields and the IRCUsers list, and all of them broadcast
 * through SendMessage.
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
    /**
     * Lets the inner classes and anonymous tasks pass the plugin instance to Bukkit calls.
     */
    Twitch p = this;
    public static IRCBot bot;
    public static String streamer, streamer2, login, prefix;
    /**
     * Players who receive Twitch chat. It is read from the IRC thread and async chat threads while
     * the server thread changes it.
     */
    public static List<Player> IRCUsers;
    public static boolean enablefornewplayers, dualmode, disablechat;

    public static Logger log;

    @Override
    public void onDisable() {
        try {
            // If the plugin was disabled before Startup ran, bot is null, and the empty catch
            // absorbs the resulting exception.
            bot.quitServer();
            bot.dispose();
        } catch (Exception e) {
        }
    }

    @Override
    public void onEnable() {
        log = Bukkit.getLogger();

        SettingsManager.getInstance().setup(p);
        if (SettingsManager.getInstance().getConfig().getBoolean("enabled")) {
            // A copy-on-write list lets SendMessage iterate from other threads while joins, quits
            // and toggles add or remove players.
            IRCUsers = new CopyOnWriteArrayList<Player>();
            // The delay is 40 ticks, which is two seconds at 20 ticks per second. Every setting
            // except "enabled" is read only once that delay has passed.
            Bukkit.getServer().getScheduler()
                    .scheduleSyncDelayedTask(this, new Startup(), 40L);
        } else {
            log.log(Level.WARNING, "TwitchIRC is disabled, please set up config.yml!");
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    class Startup implements Runnable {
        @Override
        public void run() {
            PluginManager pm = getServer().getPluginManager();

            prefix = Colours.format(SettingsManager.getInstance().getConfig().getString("prefix"));
            // The check runs after Colours.format, so a configured prefix of "none" or "NONE"
            // falls back to the white and aqua "[TV] " tag.
            if (prefix.toLowerCase().equals("none")) {
                prefix = ChatColor.WHITE + "[" + ChatColor.AQUA + "TV"
                        + ChatColor.WHITE + "] ";
            }
            enablefornewplayers = SettingsManager.getInstance().getConfig()
                    .getBoolean("enable-for-new-players");
            dualmode = SettingsManager.getInstance().getConfig()
                    .getBoolean("dual-mode");
            disablechat = SettingsManager.getInstance().getConfig()
                    .getBoolean("disable-normal-chat");

            pm.registerEvents(new JoinLeaveEvent(), p);
            pm.registerEvents(new ChatEvent(), p);

            getCommand("tv").setExecutor(new CommandHandler(p));

            if (enablefornewplayers) {
                // Only players online at startup are added here. Players who join later are
                // handled by JoinLeaveEvent.
                for (Player all : Bukkit.getServer().getOnlinePlayers()) {
                    if (all.hasPermission("tv.read")) {
                        IRCUsers.add(all);
                    }
                }
            }

            // The channel is lowercased because it forms both the IRC host name and the "#"
            // channel name.
            streamer = SettingsManager.getInstance().getConfig().getString("twitch-channel").toLowerCase();
            if (dualmode) {
                streamer2 = SettingsManager.getInstance().getConfig().getString("twitch-channel-2").toLowerCase();
            }
            login = SettingsManager.getInstance().getConfig().getString("login");
            String password = SettingsManager.getInstance().getConfig().getString("password");

            bot = new IRCBot(login, SettingsManager.getInstance().getConfig().getBoolean("debug"));
            // The bot connects on its own thread, so the server runs on while it tries. An unknown
            // host disables the plugin on the server thread. Other errors alert readers and retry
            // five seconds later while the plugin is enabled.
            Bukkit.getServer().getScheduler().runTaskAsynchronously(p, new Runnable() {
                @Override
                public void run() {
                    do {
                        try {
                            // verbose output would log the PASS line with the password
                            bot.setVerbose(false);
                            // A channel of "foo" gives the host "foo.jtvirc.com" on port 6667, and
                            // the password is sent as the server password.
                            bot.connect(streamer + ".jtvirc.com", 6667, password);
                            bot.joinChannel("#" + streamer);
                            if (dualmode) {
                                bot.joinChannel("#" + streamer2);
                            }
                        } catch (UnknownHostException e) {
                            log.log(Level.WARNING, "twitch-channel is not correct or stream is offline!");
                            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(p, new Runnable() {
                                @Override
                                public void run() {
                                    Bukkit.getPluginManager().disablePlugin(p);
                                }
                            });
                            // Returning ends the retry loop, so an unknown host is never retried.
                            return;
                        } catch (Exception e) {
                            bot.disconnect();
                            SendMessage(ChatColor.DARK_RED + "TwitchIRC" + ChatColor.WHITE + ": " + "Error, check console");
                            e.printStackTrace();
                            try {
                                Thread.sleep(5000L);
                            } catch (InterruptedException ie) {
                                // Interruption stops the retries without another connection
                                // attempt.
                                return;
                            }
                        }
                    } while (!bot.isConnected() && isEnabled());
                }
            });
        }
    }

    public static void SendMessage(String message) {
        // When nobody has opted in, nothing is sent.
        if (!IRCUsers.isEmpty()) {
            for (Player pl : IRCUsers) {
                pl.sendMessage(message);
            }
        }
    }
}
