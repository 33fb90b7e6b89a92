/*
 * Implements "/ttv s": it joins the arguments with single spaces, posts them to the streamer's
 * channel as the bot, and echoes the line to every player with Twitch chat on.
 */
package uk.co.drarelin.TwitchIRC.commands;

import com.google.common.base.Joiner;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import uk.co.drarelin.TwitchIRC.Twitch;

public class SendMsg implements SubCommand
{
	@Override
	public boolean onCommand(Player player, String[] args)
	{
		// With no arguments, nothing is sent and no message is shown.
		if (args.length >= 1)
		{
			if (player.hasPermission("tv.talk"))
			{
				String message = Joiner.on(" ").join(args);
				Twitch.bot.sendMessage("#" + Twitch.streamer, message);
				Twitch.SendMessage(Twitch.prefix + ChatColor.AQUA + Twitch.login + ChatColor.WHITE + ": " + message);

			}
			else
			{
				player.sendMessage(ChatColor.DARK_RED + "TwitchIRC" + ChatColor.WHITE + ": " + "No permissions.");
			}
		}
		return true;
	}

	@Override
	public String help(Player p)
	{
		return "/ttv s <message> - Sends message";
	}
}
