/*
 * Contract for /tv subcommands: run with the arguments, or describe usage.
 */
package uk.co.drarelin.cross.twitch.commands;

import org.bukkit.entity.Player;

public interface SubCommand {
	boolean onCommand(Player player, String[] args);
	String help(Player player);
}
