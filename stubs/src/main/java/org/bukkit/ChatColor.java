// Stand-in for the Bukkit API, which only a Minecraft server provides: the members this project calls.
package org.bukkit;

public enum ChatColor {
    WHITE('f'), AQUA('b'), DARK_RED('4'), GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
