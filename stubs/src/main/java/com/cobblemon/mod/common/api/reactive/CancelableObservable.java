// Stand-in for Cobblemon's CancelableObservable: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.events.Cancelable;

/** Event channel for cancelable events; every handler still sees the event, check isCanceled() after post. */
public class CancelableObservable<T extends Cancelable> extends EventObservable<T> {
}
