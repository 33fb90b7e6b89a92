/*
 * A /ttv subcommand: onCommand runs it, and help returns its usage line.
 */
package uk.co.drarelin.TwitchIRC.commands;

import org.bukkit.entity.Player;

public interface SubCommand
{
	boolean onCommand(Player player, String[] args);

	String help(Player p);

}
