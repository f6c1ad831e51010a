// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();
}
