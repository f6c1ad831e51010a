// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private Location location;
    private boolean persistent = true, visibleByDefault = true;

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isVisibleByDefault() { return visibleByDefault; }
    public void setVisibleByDefault(boolean visible) { visibleByDefault = visible; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() {
        getWorld().getEntities().remove(this);
    }
}
