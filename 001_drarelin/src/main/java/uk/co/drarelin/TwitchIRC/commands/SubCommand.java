package uk.co.drarelin.TwitchIRC.commands;

import org.bukkit.entity.Player;

/**
 * One /ttv subcommand; help returns its usage line for the given player.
 */
public interface SubCommand
{
	public abstract boolean onCommand(Player player, String[] args);

	public abstract String help(Player p);

}
