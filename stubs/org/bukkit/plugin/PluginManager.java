// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    /** Every @EventHandler method of the listener gets the events of its parameter's type. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) handlers.put(m, listener);
        }
    }

    public void callEvent(Object event) {
        handlers.forEach((m, listener) -> {
            if (!m.getParameterTypes()[0].isInstance(event)) return;
            try {
                m.invoke(listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        });
    }
}
