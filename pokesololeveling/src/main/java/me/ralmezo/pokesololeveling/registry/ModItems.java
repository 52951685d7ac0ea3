/*
 * Registers an item for each portal block in ModBlocks.PORTALS under the same "portal_" name as
 * its block, then the two RaidSummonItem constants for ranks S and A. It then adds those two
 * summon items to the class_7706.field_41060 entries through Fabric's ItemGroupEvents. register()
 * depends on ModBlocks.register() having run first.
 */
package me.ralmezo.pokesololeveling.registry;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlock;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.item.RaidSummonItem;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class ModItems {

    private ModItems() {
    }

    public static void register() {
        for (TeamHQ hq : TeamHQ.values()) {
            DungeonPortalBlock block = ModBlocks.PORTALS.get(hq);
            // A TeamHQ with no block in the map is skipped instead of failing; if
            // ModBlocks.register() has not run, no portal items are made.
            if (block == null) continue;
            class_2378.method_10230(
                    class_7923.field_41178,
                    class_2960.method_60655("pokesololeveling", "portal_" + hq.getId()),
                    new class_1747(block, new class_1792.class_1793())
            );
        }
        register("raid_summon_s", RAID_SUMMON_S);
        register("raid_summon_a", RAID_SUMMON_A);

        // The callback runs later, whenever these entries are built, and adds S before A.
        ItemGroupEvents.modifyEntriesEvent(
                class_7706.field_41060
        ).register(entries -> {
            entries.method_45421(RAID_SUMMON_S);
            entries.method_45421(RAID_SUMMON_A);
        });
    }

    /**
     * Shared helper giving an item the given name in the same "pokesololeveling" namespace used
     * above.
     */
    private static void register(String name, class_1792 item) {
        class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655("pokesololeveling", name),
                item
        );
    }


    /**
     * Static field initialisers run when the class loads, so both summon items already exist when
     * register() uses them even though they are declared below it; the two differ only in rank.
     */
    public static final class_1792 RAID_SUMMON_S = new RaidSummonItem(
            new class_1792.class_1793().method_7889(16),
            DungeonRank.S
    );

    public static final class_1792 RAID_SUMMON_A = new RaidSummonItem(
            new class_1792.class_1793().method_7889(16),
            DungeonRank.A
    );
}
