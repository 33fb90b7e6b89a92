/*
 * Handles "/tv s <message>". It posts the joined arguments to the primary Twitch channel and
 * echoes them in game, under the bot's login name, to every player in the IRC list.
 */
package uk.co.drarelin.cross.twitch.commands;

import com.google.common.base.Joiner;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import uk.co.drarelin.cross.twitch.Twitch;

public class SendMsg implements SubCommand {

    @Override
    public boolean onCommand(Player player, String[] args) {
        // With no arguments it does nothing and still returns true, so Bukkit shows no usage text.
        if (args.length >= 1) {
            if (player.hasPermission("tv.talk")) {
                String message = Joiner.on(" ").join(args);
                // The message goes only to the first channel, even in dual mode.
                Twitch.bot.sendMessage("#" + Twitch.streamer, message);
                Twitch.SendMessage(Twitch.prefix + ChatColor.AQUA + Twitch.login + ChatColor.WHITE + ": " + message);
            } else {
                player.sendMessage(ChatColor.DARK_RED + "TwitchIRC" + ChatColor.WHITE + ": " + "No permissions.");
            }
        }
        return true;
    }

    @Override
    public String help(Player p) {
        return "/tv s <message> - Sends message";
    }
}
