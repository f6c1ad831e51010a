// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public class World {
    private final List<Entity> entities = new ArrayList<>();

    /** The entities in this world, live: an entity leaves it on remove(). */
    public List<Entity> getEntities() {
        return entities;
    }

    public <T extends Entity> T spawn(Location at, Class<T> type) {
        return spawn(at, type, e -> { });
    }

    /** Creates the entity at that place, lets the setup run on it, then adds it to the world. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        entity.teleport(at);
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }
}
