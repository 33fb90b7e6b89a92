/*
 * Handles "/tv toggle". It switches a player's membership in the shared IRC list, which decides
 * whether they receive Twitch chat. The player needs tv.read, but only to make the change; the
 * permission is not checked again afterwards.
 */
package uk.co.drarelin.cross.twitch.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import uk.co.drarelin.cross.twitch.Twitch;

public class Toggle implements SubCommand {

    @Override
    public boolean onCommand(Player player, String[] args) {
        if (player.hasPermission("tv.read")) {
            // Membership decides the direction, so calling the command twice returns the player to
            // their first state.
            if (Twitch.IRCUsers.contains(player)) {
                Twitch.IRCUsers.remove(player);
                player.sendMessage(ChatColor.AQUA + "TwitchIRC " + ChatColor.WHITE + "disabled!");
            } else {
                Twitch.IRCUsers.add(player);
                player.sendMessage(ChatColor.AQUA + "TwitchIRC " + ChatColor.WHITE + "enabled!");
            }
        } else {
            player.sendMessage(ChatColor.DARK_RED + "TwitchIRC" + ChatColor.WHITE + ": " + "No permissions.");
        }
        return true;
    }

    @Override
    public String help(Player p) {
        return "/tv toggle - Enables/disables Twitch chat for you";
    }
}
