// Stand-in for the Bukkit API, which only a Minecraft server provides: the members this project calls.
package org.bukkit.command;

/** A command of a plug-in's plugin.yml; a false result from its executor sends the usage. */
public final class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        boolean done = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!done) {
            for (String line : usage.replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return done;
    }
}
