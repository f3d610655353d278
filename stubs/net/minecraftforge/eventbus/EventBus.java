// Stand-in for Forge's EventBus: listeners by @SubscribeEvent parameter type or lambda event type, priorities, cancelling.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus
{
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, List<Listener>> byEventClass = new HashMap<>();

    @Override
    public void register(Object target)
    {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods())
        {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass)
            {
                addMethod(isClass ? null : target, method);
            }
        }
    }

    private void addMethod(Object owner, Method method)
    {
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
        {
            throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but requires a single argument of an Event type.");
        }
        method.setAccessible(true);
        SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
        add(annotation.priority(), annotation.receiveCanceled(), params[0], event -> invoke(owner, method, event));
    }

    private static void invoke(Object owner, Method method, Event event)
    {
        try
        {
            method.invoke(owner, event);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime)
            {
                throw runtime;
            }
            if (cause instanceof Error error)
            {
                throw error;
            }
            throw new RuntimeException(cause);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer)
    {
        // Forge resolves a lambda's event type at registration and throws if it cannot; here a
        // null type lets the listener be offered every event until delivery sorts it out.
        add(EventPriority.NORMAL, false, declaredEventType(consumer), cast(consumer));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer)
    {
        add(priority, receiveCancelled, eventType, cast(consumer));
    }

    @SuppressWarnings("unchecked")
    private static Consumer<Event> cast(Consumer<?> consumer)
    {
        return (Consumer<Event>) consumer;
    }

    /** The event type of a consumer class's own accept method; null for a lambda, whose type is found on first delivery. */
    private static Class<?> declaredEventType(Consumer<?> consumer)
    {
        for (Method method : consumer.getClass().getDeclaredMethods())
        {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals("accept") && !method.isBridge() && params.length == 1 && Event.class.isAssignableFrom(params[0]))
            {
                return params[0];
            }
        }
        return null;
    }

    private void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> handler)
    {
        listeners.add(new Listener(priority, receiveCanceled, type, handler, listeners.size()));
        byEventClass.clear();
    }

    @Override
    public boolean post(Event event)
    {
        for (Listener listener : listenersFor(event.getClass()))
        {
            if (!event.isCanceled() || listener.receiveCanceled)
            {
                listener.deliver(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private List<Listener> listenersFor(Class<?> eventClass)
    {
        return byEventClass.computeIfAbsent(eventClass, c -> listeners.stream()
            .filter(l -> l.type == null || l.type.isAssignableFrom(c))
            .sorted(Comparator.comparing((Listener l) -> l.priority).thenComparingInt(l -> l.order))
            .toList());
    }

    private static final class Listener
    {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Event> handler;
        final int order;
        /** For a lambda listener (type unknown): which concrete event classes its parameter accepts. */
        final Map<Class<?>, Boolean> accepts = new HashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> handler, int order)
        {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.handler = handler;
            this.order = order;
        }

        void deliver(Event event)
        {
            if (type != null || Boolean.TRUE.equals(accepts.get(event.getClass())))
            {
                handler.accept(event);
                return;
            }
            if (accepts.containsKey(event.getClass()))
            {
                return;
            }
            // Unlike Forge, a lambda is tried once on each new event class; a ClassCastException
            // from its parameter cast marks that class as not accepted, while one thrown by the
            // listener's own code marks it accepted and propagates.
            try
            {
                handler.accept(event);
                accepts.put(event.getClass(), true);
            }
            catch (ClassCastException e)
            {
                // The lambda's own cast of its parameter failed: it listens to another event type.
                StackTraceElement[] trace = e.getStackTrace();
                String top = trace.length == 0 ? "" : trace[0].getClassName();
                if (!top.equals(Listener.class.getName()) && !top.contains("$$Lambda"))
                {
                    accepts.put(event.getClass(), true);
                    throw e;
                }
                accepts.put(event.getClass(), false);
            }
        }
    }
}
