// Stand-in for Cobblemon's LootDroppedEvent: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.events.drops;

import com.cobblemon.mod.common.api.events.Cancelable;

import net.minecraft.class_1309;

/** Loot is about to drop from an entity (which may be null). */
public class LootDroppedEvent extends Cancelable {
    private final class_1309 entity;

    public LootDroppedEvent(class_1309 entity) {
        this.entity = entity;
    }

    public class_1309 getEntity() {
        return entity;
    }
}
