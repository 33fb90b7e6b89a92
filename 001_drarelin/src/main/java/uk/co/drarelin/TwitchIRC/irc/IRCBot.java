/*
 * Receives the streamer's channel over IRC and relays each message to players through
 * Twitch.SendMessage, along with joins and parts when those are switched on. A sender gets the
 * streamer prefix when their login equals the channel name, or the mod prefix when the user list
 * marks them as an operator.
 */
package uk.co.drarelin.TwitchIRC.irc;

import org.bukkit.ChatColor;
import org.jibble.pircbot.PircBot;
import org.jibble.pircbot.User;

import uk.co.drarelin.TwitchIRC.Twitch;

public class IRCBot extends PircBot
{
	public IRCBot(String username, boolean debug)
	{
		this.setName(username);
		this.setLogin(username);
		this.setVerbose(debug);
	}

	@Override
	public void onMessage(String channel, String sender, String login, String hostname, String message)
	{
		String prefix = "";
		
		// For example, channel "#chan" with login "chan" takes the streamer prefix; a streamer who
		// is also an operator still gets only that one.
		if (login.equals(channel.replace("#", "")))
		{
			prefix = Twitch.streamerPrefix;
		}
		else
		{
			if (isMod(sender, channel))
			{
				prefix = Twitch.modPrefix;
			}
		}
		
		String user = prefix + ChatColor.AQUA + sender + ChatColor.WHITE;
		Twitch.SendMessage(Twitch.prefix + user + ": " + message);
	}

	@Override
	public void onJoin(String channel, String sender, String login, String hostname)
	{
		if (Twitch.showJoinMessage)
			Twitch.SendMessage(Twitch.prefix + "User " + login + " has joined " + channel);
	}

	@Override
	public void onPart(String channel, String sender, String login, String hostname)
	{
		if (Twitch.showLeaveMessage)
			Twitch.SendMessage(Twitch.prefix + "User " + login + " has left " + channel);
	}

	/**
	 * Looks the sender up in the bot's user list for the channel; a user missing from the list
	 * counts as not a mod.
	 */
	public boolean isMod(String user, String channel)
	{
		User[] users = this.getUsers(channel);

		for (User u : users)
		{
			// Nicks are matched whole, in any case: "bob" does not match "bobby".
			if (u.getNick().equalsIgnoreCase(user))
			{
				return u.isOp();
			}

		}
		return false;

	}

}
