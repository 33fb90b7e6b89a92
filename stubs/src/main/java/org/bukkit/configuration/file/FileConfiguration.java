// Stand-in for the Bukkit API, which only a Minecraft server provides: the members this project calls.
package org.bukkit.configuration.file;

import java.util.Map;

/** The top-level keys of a YAML file. */
public abstract class FileConfiguration {
    private final Map<String, Object> values;

    protected FileConfiguration(Map<String, Object> values) {
        this.values = values == null ? Map.of() : values;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }
}
