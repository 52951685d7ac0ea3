// Stand-in for Cobblemon's Cancelable event base: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.events;

/** An event a subscriber can cancel. */
public abstract class Cancelable {
    private boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
