// Stand-in for the Bukkit API: registers listeners' @EventHandler methods and calls them, in priority order
// (skipping those that ignore cancelled events once the event is cancelled).
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler annotation) {}

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The plugin argument is ignored; Bukkit requires an enabled plug-in here.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, annotation));
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
    }

    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)
                    || handler.annotation.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                // Bukkit logs a failing handler and goes on; this stops the event by throwing.
                throw new RuntimeException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method, e);
            }
        }
    }
}
