// Stand-in for Cobblemon's Priority: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api;

/** Subscriber priority; HIGHEST runs first. */
public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
