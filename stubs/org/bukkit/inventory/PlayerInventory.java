// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    /** A copy of the slots; an empty slot is null. */
    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** Puts the stack into the first empty slot; false when the inventory is full. */
    public boolean addItem(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = item;
                return true;
            }
        }
        return false;
    }

    /** Takes every stack of that material out. */
    public void remove(Material type) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == type) slots[i] = null;
        }
    }
}
