/*
 * A block with a FACING property and a fixed TeamHQ set in its constructor. Each block entity it
 * creates is a DungeonPortalBlockEntity carrying that same team. When method_55766 runs on the
 * side where level.field_9236 is false and the player is a class_3222, it hands the player and
 * team to DungeonManager.enter.
 */
package me.ralmezo.pokesololeveling.blocks;

import com.mojang.serialization.MapCodec;

import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.managers.DungeonManager;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class DungeonPortalBlock extends class_2237 {

    public static final MapCodec<DungeonPortalBlock> CODEC =
            method_54094(properties -> new DungeonPortalBlock(properties, TeamHQ.MAGMA));

    public static final class_2753 FACING = class_2741.field_12481;

    private final TeamHQ teamHQ;

    public DungeonPortalBlock(class_4970.class_2251 properties, TeamHQ teamHQ) {
        super(properties);
        this.teamHQ = teamHQ;
        // The default state starts with FACING at class_2350.field_11043.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    public TeamHQ getTeamHQ() {
        return this.teamHQ;
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // The default-state and placement code both set FACING, so both rely on it being added
        // here.
        builder.method_11667(FACING);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        // Facing comes from the direction the context reports, transformed by method_10153.
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Passes this block's team so the new entity matches the block.
        return new DungeonPortalBlockEntity(pos, state, this.teamHQ);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11456;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        // Only this branch calls DungeonManager.enter and returns field_21466. Any other side or
        // player type falls through to field_5812 with no effect.
        if (!level.field_9236 && player instanceof class_3222 sp) {
            DungeonManager.enter(sp, this.teamHQ);
            return class_1269.field_21466;
        }
        return class_1269.field_5812;
    }
}
