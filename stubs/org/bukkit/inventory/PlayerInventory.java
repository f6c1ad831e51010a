// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private static final int STORAGE = 36, OFF_HAND = 36;
    private final ItemStack[] slots = new ItemStack[OFF_HAND + 1];

    /** A copy of the storage slots and the offhand; an empty slot is null. */
    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** Puts the stack into the first empty storage slot; false when the storage is full. */
    public boolean addItem(ItemStack item) {
        for (int i = 0; i < STORAGE; i++) {
            if (slots[i] == null) {
                slots[i] = item;
                return true;
            }
        }
        return false;
    }

    /** Takes every stack of that material out of the storage slots; the offhand keeps its own. */
    public void remove(Material type) {
        for (int i = 0; i < STORAGE; i++) {
            if (slots[i] != null && slots[i].getType() == type) slots[i] = null;
        }
    }

    /** What the offhand holds; an AIR stack when it is empty. */
    public ItemStack getItemInOffHand() {
        return slots[OFF_HAND] == null ? new ItemStack(Material.AIR, 0) : slots[OFF_HAND];
    }

    public void setItemInOffHand(ItemStack item) {
        slots[OFF_HAND] = item;
    }
}
