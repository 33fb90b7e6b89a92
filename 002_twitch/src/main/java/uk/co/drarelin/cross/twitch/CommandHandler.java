/*
 * Handles a player's command by looking up the subcommand named in its first argument and passing
 * on the other words. A console or other non-player sender gets a single refusal, and a player who
 * gives no name or an unknown one gets each subcommand's help in turn.
 */
package uk.co.drarelin.cross.twitch;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import uk.co.drarelin.cross.twitch.commands.SendMsg;
import uk.co.drarelin.cross.twitch.commands.SubCommand;
import uk.co.drarelin.cross.twitch.commands.Toggle;

/**
 * The /tv executor: the first argument picks the subcommand, which gets the remaining arguments.
 */
public class CommandHandler implements CommandExecutor {
    /**
     * Insertion order keeps the help lines as "s" then "toggle", which the tests compare exactly.
     */
    private final Map<String, SubCommand> commands = new LinkedHashMap<String, SubCommand>();

    public CommandHandler(Twitch plugin) {
        commands.put("s", new SendMsg());
        commands.put("toggle", new Toggle());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.DARK_RED + "TwitchIRC" + ChatColor.WHITE + ": " + "Only players can use this command.");
            return true;
        }
        Player player = (Player) sender;
        SubCommand sub = args.length > 0 ? commands.get(args[0]) : null;
        if (sub == null) {
            for (SubCommand each : commands.values()) {
                player.sendMessage(each.help(player));
            }
            return true;
        }
        // The copy drops the name, so {"toggle"} becomes {}; a false result from the subcommand
        // makes Bukkit send the usage.
        return sub.onCommand(player, Arrays.copyOfRange(args, 1, args.length));
    }
}
