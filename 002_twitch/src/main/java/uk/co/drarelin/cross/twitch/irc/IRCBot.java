/*
 * Relays messages from the Twitch IRC channels to players in the IRC list. The constructor sets
 * the nick and login to the configured name. onMessage formats each line with the plugin prefix
 * and, in dual mode, the channel name.
 */
package uk.co.drarelin.cross.twitch.irc;

import org.bukkit.ChatColor;
import org.jibble.pircbot.PircBot;

import uk.co.drarelin.cross.twitch.Twitch;

public class IRCBot extends PircBot {
    public IRCBot(String username, boolean debug) {
        this.setName(username);
        this.setLogin(username);
        this.setVerbose(debug);
    }

    @Override
    public void onMessage(String channel, String sender, String login, String hostname, String message) {
    	String prefix = "" + ChatColor.GOLD;
    	// Every '#' is stripped, so a message in "#foo" from the login "foo" marks the channel
    	// owner with gold "**" before the name.
    	if (login.equals(channel.replace("#", ""))) {
    		prefix = prefix + "**";
    	}
    	String user = prefix + ChatColor.AQUA + sender + ChatColor.WHITE;
    	if (Twitch.dualmode) {
    		String channelPrefix = ChatColor.WHITE + "[" + ChatColor.AQUA + channel + ChatColor.WHITE + "] ";
    		Twitch.SendMessage(Twitch.prefix + channelPrefix + user + ": " + message);
    	} else {
        Twitch.SendMessage(Twitch.prefix + user + ": " + message);
    	}
    }
}
