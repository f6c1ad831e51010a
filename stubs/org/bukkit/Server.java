// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The host of one plug-in: its players, one world, the commands plugin.yml declares, and the ticks. */
public class Server {
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { System.out.println(message); }
        @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
        @Override public String getName() { return "CONSOLE"; }
    };
    private String pluginName;
    private JavaPlugin plugin;

    public Server() {
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld() { return world; }
    public CommandSender getConsole() { return console; }
    public String getPluginName() { return pluginName; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /** Loads the plug-in as the host does: plugin.yml from the class path, its commands, its main class; then enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        pluginName = (String) description.get("name");
        for (String name : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(name, new PluginCommand());
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    public void tick() {
        scheduler.tick();
    }

    /** The player of that name comes online: a new one, or the same one (same unique id) back. */
    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        Player player = players.computeIfAbsent(id, k -> new Player(k, name, new Location(world, 0.5, 64, 0.5)));
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    public int broadcast(Component message) {
        List<Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    /** Runs a typed command line (without the slash) as that sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What the command's tab completer offers for a partial line; the last word is the one being typed. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The text of a component without its colours and formats. */
    public static String plain(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component).replaceAll("§.", "");
    }
}
