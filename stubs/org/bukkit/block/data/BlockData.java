// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material material) {
}
