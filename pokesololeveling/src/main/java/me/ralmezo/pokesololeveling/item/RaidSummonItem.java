/*
 * An item that, when method_7836 runs for a class_3222 player with the level's field_9236 clear,
 * asks the shared RaidSummon.HANDLER to summon a raid of the rank fixed at construction. A missing
 * handler or a refused summon returns method_22431 and leaves the stack as it was. A successful
 * summon removes one item unless the player's method_31549().field_7477 is set, then applies a
 * cooldown of 40 to this item and returns method_22428.
 */
package me.ralmezo.pokesololeveling.item;

import me.ralmezo.pokesololeveling.api.RaidSummon;
import me.ralmezo.pokesololeveling.api.RaidSummonHandler;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class RaidSummonItem extends class_1792 {

    private final DungeonRank rank;

    public RaidSummonItem(class_1792.class_1793 properties, DungeonRank rank) {
        super(properties);
        this.rank = rank;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Returning early with method_22427 here means the handler and the stack change are
        // reached only for class_3222 players in levels where field_9236 is false.
        if (level.field_9236 || !(player instanceof class_3222 serverPlayer)) {
            return class_1271.method_22427(stack);
        }
        RaidSummonHandler handler = RaidSummon.HANDLER;
        // HANDLER may be unset; the player is then sent a French notice through method_43496 that
        // raids are unavailable.
        if (handler == null) {
            serverPlayer.method_43496(class_2561.method_43470("§c[PSL] Les raids ne sont pas disponibles sur ce serveur."));
            return class_1271.method_22431(stack);
        }
        boolean summoned = handler.summon(serverPlayer, rank);
        // The handler decides the outcome; false means no item is used up and no cooldown starts.
        if (!summoned) {
            return class_1271.method_22431(stack);
        }
        if (!serverPlayer.method_31549().field_7477) {
            stack.method_7934(1);
        }
        // The cooldown is set only after a successful summon, so failed attempts can be retried at
        // once.
        serverPlayer.method_7357().method_7906(this, 40);
        return class_1271.method_22428(stack);
    }
}
