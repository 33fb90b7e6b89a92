package uk.co.drarelin.cross.twitch;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's config.yml, shared by its classes: setup writes the default file when it is absent
 * and loads it.
 */
public class SettingsManager {
	private static final SettingsManager instance = new SettingsManager();
	private FileConfiguration config;

	public static SettingsManager getInstance() {
		return instance;
	}

	public void setup(JavaPlugin plugin) {
		plugin.saveDefaultConfig();
		config = plugin.getConfig();
	}

	public FileConfiguration getConfig() {
		return config;
	}
}
