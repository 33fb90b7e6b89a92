/*
 * Stand-in for a Minecraft server, a host program that cannot run here. It loads the plug-in jars
 * named on its command line, runs their sync tasks at 20 ticks a second and their async tasks on
 * threads of their own, turns console lines into players joining, quitting, chatting and typing
 * commands, and prints what each player receives.
 * Tests drive the same class in process.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final File root;
    /** The enabled plug-ins with their commands. */
    private final Map<Plugin, Map<String, PluginCommand>> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private volatile long currentTick;
    private int taskCount;

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private record Task(Plugin plugin, Runnable task, long due) {
    }

    /** A player who prints and keeps every message it receives. */
    public static class StandInPlayer implements Player {
        public final List<String> received = new CopyOnWriteArrayList<>();
        private final String name;
        private final Set<String> permissions;

        StandInPlayer(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            received.add(message);
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }
    }

    /** A server whose plug-ins keep their data under root/plugins/NAME. */
    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in whose plugin.yml the class loader finds, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, Map<String, String>>) description.get("commands"))
                .forEach((name, keys) -> commands.put(name, new PluginCommand(keys.get("usage"))));
        plugin.init(this, new File(root, "plugins/" + description.get("name")), commands);
        plugins.put(plugin, commands);
        plugin.onEnable();
        return plugin;
    }

    public StandInPlayer join(String name, String... permissions) {
        StandInPlayer player = new StandInPlayer(name, Set.of(permissions));
        online.put(name, player);
        fire(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        fire(new PlayerQuitEvent(online.remove(name)));
    }

    /** A line typed by the player: a command when it starts with '/', else chat. */
    public void say(String name, String text) {
        StandInPlayer player = online.get(name);
        if (player == null) {
            logger.warning(name + " is not online");
            return;
        }
        if (text.startsWith("/")) {
            String[] words = text.substring(1).split(" ");
            PluginCommand command = plugins.values().stream().map(commands -> commands.get(words[0]))
                    .filter(found -> found != null).findFirst().orElse(null);
            if (command == null) {
                player.sendMessage("Unknown command. Type \"/help\" for help.");
            } else {
                command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // This stub fires the chat event on the caller's thread, between ticks, whereas on a
        // Bukkit server AsyncPlayerChatEvent normally arrives off the main thread.
        fire(event);
        if (!event.isCancelled()) {
            for (StandInPlayer each : List.copyOf(online.values())) {
                each.sendMessage("<" + name + "> " + text);
            }
        }
    }

    /** Runs the tasks that fall due within the next ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : tasks) {
                if (task.due() <= currentTick && tasks.remove(task)) {
                    try {
                        task.task().run();
                    } catch (RuntimeException e) {
                        logger.log(Level.SEVERE, "A task threw an exception", e);
                    }
                }
            }
        }
    }

    /** Disables every plug-in. */
    public void stop() {
        for (Plugin plugin : List.copyOf(plugins.keySet())) {
            disablePlugin(plugin);
        }
    }

    /** Runs one console line; false once the line was "stop". */
    public boolean console(String line) {
        String[] words = line.trim().split(" ", 3);
        try {
            switch (words[0]) {
                case "join" -> {
                    String[] all = line.trim().split(" ");
                    join(all[1], Arrays.copyOfRange(all, 2, all.length));
                }
                case "quit" -> quit(words[1]);
                case "say" -> say(words[1], words[2]);
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> logger.warning("Console lines: join NAME [PERMISSION...], quit NAME, say NAME TEXT, stop");
            }
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Could not run " + line, e);
        }
        return true;
    }

    /** java -jar standin-server.jar PLUGIN.jar...: reads console lines from standard input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()},
                    StandInServer.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    lines.add(line);
                }
            } catch (Exception e) {
                server.logger.log(Level.SEVERE, "Console closed", e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null;) {
                if (!server.console(line)) {
                    System.exit(0);
                }
            }
            server.tick(1);
            Thread.sleep(50);
        }
    }

    private void fire(Object event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event) && plugins.containsKey(handler.plugin())) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are seen here, and they are called in reflection order with no
        // priorities; Bukkit also registers declared non-public @EventHandler methods and orders
        // them by priority.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugins.remove(plugin) != null) {
            handlers.removeIf(handler -> handler.plugin() == plugin);
            tasks.removeIf(task -> task.plugin() == plugin);
            plugin.onDisable();
        }
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugins.containsKey(plugin);
    }

    @Override
    public synchronized int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + delay));
        return ++taskCount;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Each async task gets its own daemon thread here and the returned task has no members,
        // whereas Bukkit runs such tasks on its scheduler's pool and returns a BukkitTask that can
        // be cancelled or asked for its id.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return new BukkitTask() {
        };
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
