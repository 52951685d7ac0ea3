// Stand-in for Cobblemon's EventObservable: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Event channel: handlers run by priority (HIGHEST first), then in registration order. */
public class EventObservable<T> {
    private final Map<Priority, List<ObservableSubscription<T>>> handlers = new EnumMap<>(Priority.class);

    public synchronized ObservableSubscription<T> subscribe(Priority priority, Function1<T, Unit> handler) {
        if (priority == null) priority = Priority.NORMAL;
        ObservableSubscription<T> sub = new ObservableSubscription<>(this, handler);
        handlers.computeIfAbsent(priority, p -> new ArrayList<>()).add(sub);
        return sub;
    }

    /** Same as subscribe(Priority.NORMAL, handler). */
    public ObservableSubscription<T> subscribe(Function1<T, Unit> handler) {
        return subscribe(Priority.NORMAL, handler);
    }

    /** Calls every handler with the event and returns it. */
    public T post(T event) {
        List<ObservableSubscription<T>> snapshot = new ArrayList<>();
        synchronized (this) {
            for (Priority p : Priority.values()) {
                List<ObservableSubscription<T>> list = handlers.get(p);
                if (list != null) snapshot.addAll(list);
            }
        }
        for (ObservableSubscription<T> sub : snapshot) {
            sub.handler.invoke(event);
        }
        return event;
    }

    synchronized void remove(ObservableSubscription<T> sub) {
        for (List<ObservableSubscription<T>> list : handlers.values()) {
            list.remove(sub);
        }
    }
}
