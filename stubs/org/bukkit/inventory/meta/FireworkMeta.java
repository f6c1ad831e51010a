// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta {
    private final List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public List<FireworkEffect> getEffects() { return effects; }
    public void addEffect(FireworkEffect effect) { effects.add(effect); }
    public void setPower(int power) { this.power = power; }
}
