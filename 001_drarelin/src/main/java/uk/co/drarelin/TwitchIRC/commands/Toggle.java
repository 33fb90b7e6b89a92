/*
 * Implements "/ttv toggle", which adds or removes the caller in Twitch.IRCUsers so that
 * SendMessage starts or stops delivering Twitch chat to them.
 */
package uk.co.drarelin.TwitchIRC.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import uk.co.drarelin.TwitchIRC.Twitch;

public class Toggle implements SubCommand
{

	@Override
	public boolean onCommand(Player player, String[] args)
	{
		if (player.hasPermission("tv.read"))
		{
			// Membership alone picks the branch, so each use flips the player's state.
			if(Twitch.IRCUsers.contains(player))
			{
				Twitch.IRCUsers.remove(player);
				player.sendMessage(ChatColor.AQUA + "TwitchIRC " + ChatColor.WHITE + "disabled!");
			}
			else
			{
				Twitch.IRCUsers.add(player);
				player.sendMessage(ChatColor.AQUA + "TwitchIRC " + ChatColor.WHITE + "enabled!");
			}
		}
		else
		{
			player.sendMessage(ChatColor.DARK_RED + "TwitchIRC" + ChatColor.WHITE + ": " + "No permissions.");
		}
		return true;
	}

	@Override
	public String help(Player p)
	{
		return "/ttv toggle - Enables/disables Twitch chat for you";
	}

}
