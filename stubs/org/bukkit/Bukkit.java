// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** Static access to the running server. */
public final class Bukkit {
    static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static int broadcast(Component message) { return server.broadcast(message); }
}
