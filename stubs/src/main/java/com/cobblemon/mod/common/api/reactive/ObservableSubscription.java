// Stand-in for Cobblemon's ObservableSubscription: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.reactive;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** One handler registered on an EventObservable. */
public final class ObservableSubscription<T> {
    private final EventObservable<T> source;
    final Function1<T, Unit> handler;

    ObservableSubscription(EventObservable<T> source, Function1<T, Unit> handler) {
        this.source = source;
        this.handler = handler;
    }

    /** Stops this handler from receiving further events. */
    public void unsubscribe() {
        source.remove(this);
    }
}
