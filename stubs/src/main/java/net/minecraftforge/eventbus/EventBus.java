// Stand-in for Minecraft Forge 1.16's event bus: delivers posted events to registered listeners by priority; it reads the 1.7.10 @SubscribeEvent too.
package net.minecraftforge.eventbus;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /**
     * Annotation types that mark a listener method. Each must have priority() (an enum whose
     * constant names match EventPriority) and receiveCanceled(); both are read by name.
     */
    private static final List<Class<? extends Annotation>> LISTENER_ANNOTATIONS =
            Arrays.<Class<? extends Annotation>>asList(SubscribeEvent.class, cpw.mods.fml.common.eventhandler.SubscribeEvent.class);

    private final Object lock = new Object();
    /** Sorted by priority, then registration order; replaced whole on each change. */
    private volatile Listener[] listeners = new Listener[0];

    public EventBus() {
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        Map<String, Method> methods = new LinkedHashMap<>();
        for (Method m : type.getDeclaredMethods()) methods.put(m.getName() + Arrays.toString(m.getParameterTypes()), m);
        if (!statics) {
            for (Method m : type.getMethods()) methods.putIfAbsent(m.getName() + Arrays.toString(m.getParameterTypes()), m);
        }
        List<Listener> found = new ArrayList<>();
        for (Method m : methods.values()) {
            if (m.isBridge() || Modifier.isStatic(m.getModifiers()) != statics) continue;
            Annotation a = listenerAnnotation(m);
            if (a != null) found.add(methodListener(m, statics ? null : target, a));
        }
        add(found);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, null, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(Collections.singletonList(new Listener(eventType, priority, receiveCanceled, null, (Consumer<Object>) (Consumer<?>) consumer)));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!event.isCanceled() || l.receiveCanceled) l.deliver(event);
        }
        return event.isCanceled();
    }

    private static Annotation listenerAnnotation(Method m) {
        for (Class<? extends Annotation> type : LISTENER_ANNOTATIONS) {
            Annotation a = m.getAnnotation(type);
            if (a != null) return a;
        }
        return null;
    }

    private static Listener methodListener(Method m, Object target, Annotation a) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("Listener " + m + " must take exactly one Event parameter");
        }
        try {
            m.setAccessible(true);
            MethodHandle handle = MethodHandles.lookup().unreflect(m);
            if (target != null) handle = handle.bindTo(target);
            handle = handle.asType(MethodType.methodType(void.class, Object.class));
            Object priority = a.annotationType().getMethod("priority").invoke(a);
            boolean receiveCanceled = (Boolean) a.annotationType().getMethod("receiveCanceled").invoke(a);
            return new Listener(params[0], EventPriority.valueOf(((Enum<?>) priority).name()), receiveCanceled, handle, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot register listener " + m, e);
        }
    }

    private void add(List<Listener> added) {
        if (added.isEmpty()) return;
        synchronized (lock) {
            List<Listener> next = new ArrayList<>(Arrays.asList(listeners));
            next.addAll(added);
            next.sort((x, y) -> x.priority.compareTo(y.priority)); // stable: registration order kept
            listeners = next.toArray(new Listener[0]);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneaky(Throwable t) throws X {
        throw (X) t;
    }

    private static final class Listener {
        final Class<?> type; // null for a consumer added without a type
        final EventPriority priority;
        final boolean receiveCanceled;
        final MethodHandle handle;
        final Consumer<Object> consumer;
        final Set<Class<?>> accepted = ConcurrentHashMap.newKeySet();
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, MethodHandle handle, Consumer<Object> consumer) {
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.handle = handle;
            this.consumer = consumer;
        }

        void deliver(Object event) {
            if (type != null) {
                if (!type.isInstance(event)) return;
                if (consumer != null) {
                    consumer.accept(event);
                    return;
                }
                try {
                    handle.invokeExact(event);
                } catch (Throwable t) {
                    throw EventBus.<RuntimeException>sneaky(t);
                }
                return;
            }
            // The event type of a lambda or method reference cannot be read by reflection. The
            // first event of each class is handed over on trial: the consumer's synthetic accept
            // casts it to the type it wants, and a ClassCastException thrown by that cast means
            // "not this listener's type". The cast is the top frame of the trace: the consumer's
            // own class, or this method where the JVM hides lambda frames (Java 9+); an empty trace
            // (a JIT-preallocated exception) is taken the same way. Any other exception is rethrown.
            Class<?> c = event.getClass();
            if (rejected.contains(c)) return;
            if (accepted.contains(c)) {
                consumer.accept(event);
                return;
            }
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length > 0 && !trace[0].getClassName().equals(consumer.getClass().getName())
                        && !(trace[0].getClassName().equals(Listener.class.getName()) && trace[0].getMethodName().equals("deliver"))) {
                    throw e;
                }
                rejected.add(c);
                return;
            }
            accepted.add(c);
        }
    }
}
