// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    private BlockData block;

    public BlockData getBlock() { return block; }
    public void setBlock(BlockData block) { this.block = block; }
}
