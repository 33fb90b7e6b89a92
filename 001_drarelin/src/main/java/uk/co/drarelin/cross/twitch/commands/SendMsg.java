/*
 * Sends the command arguments to the first Twitch channel and echoes them to in-game recipients
 * under the bot's login name.
 */
package uk.co.drarelin.cross.twitch.commands;

import com.google.common.base.Joiner;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import uk.co.drarelin.cross.twitch.Twitch;

public class SendMsg implements SubCommand {
	@Override
	public boolean onCommand(Player player, String[] args) {
		if (args.length >= 1) {
			// Joins the arguments with single spaces, so ["hi","there"] becomes "hi there". It
			// returns true even with no arguments, so no usage text is shown.
			String message = Joiner.on(" ").join(args);
			Twitch.bot.sendMessage("#" + Twitch.streamer, message);
			Twitch.SendMessage(Twitch.prefix + ChatColor.AQUA + Twitch.login + ChatColor.WHITE + ": " + message);
		}
		return true;
	}

	@Override
	public String help(Player player) {
		return "/tv s <message> - Sends message";
	}

}
