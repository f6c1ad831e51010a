// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

/** The base of a plug-in's main class; the host creates it from plugin.yml and enables it. */
public class JavaPlugin {
    public void onEnable() { }
    public void onDisable() { }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return Logger.getLogger(getServer().getPluginName());
    }

    /** The command that plugin.yml declares under that name, else null. */
    public PluginCommand getCommand(String name) {
        return getServer().getPluginCommand(name);
    }
}
