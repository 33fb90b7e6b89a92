/*
 * Flips whether the calling player receives relayed Twitch chat.
 */
package uk.co.drarelin.cross.twitch.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import uk.co.drarelin.cross.twitch.Twitch;

public class Toggle implements SubCommand {
	@Override
	public boolean onCommand(Player player, String[] args) {
		// Membership in IRCUsers is the only per-player state, so toggling just adds or removes
		// the player.
		if (Twitch.IRCUsers.contains(player)) {
			Twitch.IRCUsers.remove(player);
			player.sendMessage(ChatColor.AQUA + "TwitchIRC " + ChatColor.WHITE +
					"disabled!");
		} else {
			Twitch.IRCUsers.add(player);
			player.sendMessage(ChatColor.AQUA + "TwitchIRC " + ChatColor.WHITE +
					"enabled!");
		}
		return true;
	}

	@Override
	public String help(Player player) {
		return "/tv toggle - Enables/disables Twitch chat for you";
	}
}
