// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A player: what the game client would show is kept as plain text (chat, action bar, title, boss
 * bars, sounds), printed to the console with the player's name, and read by tests.
 */
public class Player extends Entity implements CommandSender, BossBar.Listener {
    private final UUID id;
    private final String name;
    private boolean online;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private final Set<BossBar> bossBars = new HashSet<>();
    private final Set<Entity> shownEntities = new HashSet<>();
    private final List<Sound> sounds = new ArrayList<>();
    private String actionBar = "", title = "";

    public Player(UUID id, String name, Location at) {
        this.id = id;
        this.name = name;
        teleport(at);
    }

    public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public PlayerInventory getInventory() { return inventory; }
    public List<String> getMessages() { return messages; }
    public String getActionBar() { return actionBar; }
    public String getTitle() { return title; }
    public Set<BossBar> getBossBars() { return bossBars; }
    public List<Sound> getSounds() { return sounds; }

    public Location getEyeLocation() {
        // Eye height is fixed at 1.62 here, whereas Paper follows the player's pose, which is
        // lower when sneaking.
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(Component.text(message));
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(print("", message));
    }

    @Override
    public void sendActionBar(Component message) {
        String text = Server.plain(message);
        // A repeat of the current action bar text is neither stored nor printed here, unlike
        // Paper, which sends every call.
        if (!text.equals(actionBar)) actionBar = print("action bar: ", message);
    }

    @Override
    public void showTitle(Title shown) {
        title = print("title: ", shown.title().append(Component.text(" / ")).append(shown.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        if (!bossBars.add(bar)) return;
        bar.addListener(this);
        print("boss bar: ", bar.name());
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) bar.removeListener(this);
    }

    @Override
    public void bossBarNameChanged(BossBar bar, Component oldName, Component newName) {
        print("boss bar: ", newName);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // Only the sound is recorded and the location, volume and pitch are ignored, whereas Paper
        // plays it with them.
        sounds.add(sound);
    }

    public void showEntity(JavaPlugin plugin, Entity entity) {
        shownEntities.add(entity);
    }

    public boolean canSee(Entity entity) {
        return entity.isVisibleByDefault() || shownEntities.contains(entity);
    }

    private String print(String kind, Component shown) {
        String text = Server.plain(shown);
        System.out.println("[" + name + "] " + kind + text);
        return text;
    }
}
