// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.command;

public class Command {
}
