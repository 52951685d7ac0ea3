/*
 * Defines a facing, team-bound portal block whose block entity is created with the block's own
 * TeamHQ and carries an optional DungeonRank. Placement sets FACING from the placement context.
 * Use forwards the player, team, rank, dimension id and position to whatever handler sits in
 * PortalInteraction.HANDLER. When level.field_9236 is set, use only plays the warp sound.
 */
package me.ralmezo.pokesololeveling.blocks;

import com.mojang.serialization.MapCodec;

import me.ralmezo.pokesololeveling.api.PortalInteraction;
import me.ralmezo.pokesololeveling.api.PortalInteractionHandler;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.registry.ModSounds;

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
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * The Dungeon Portal block, bound to a {@link TeamHQ}.
 *
 * <p>Right-clicking on the server passes the player, team, required
 * {@link DungeonRank}, dimension and position to the
 * {@link PortalInteraction} handler.</p>
 */
public class DungeonPortalBlock extends class_2237 {

    /**
     * Decoding builds the block from properties alone, so a block made through CODEC gets
     * TeamHQ.MAGMA whatever team it was registered with.
     */
    public static final MapCodec<DungeonPortalBlock> CODEC =
            method_54094(p -> new DungeonPortalBlock(p, TeamHQ.MAGMA));

    public static final class_2753 FACING = class_2741.field_12481;

    private final TeamHQ teamHQ;

    public DungeonPortalBlock(class_4970.class_2251 properties, TeamHQ teamHQ) {
        super(properties);
        this.teamHQ = teamHQ;
        // FACING is added in method_9515, which is what lets the default state and placement
        // states carry it.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    public TeamHQ getTeamHQ() { return teamHQ; }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each new block entity starts with this block's team, so one block class serves every
        // TeamHQ through its field.
        return new DungeonPortalBlockEntity(pos, state, teamHQ);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11456; // GeckoLib renderer via BlockEntityRenderer
    }

    @Override
    protected class_1269 method_55766(
            class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_3965 hit) {
        // In this branch only the PORTAL_WARP sound plays at pos, and the handler is never called.
        if (level.field_9236) {
            level.method_45446(pos, ModSounds.PORTAL_WARP, class_3419.field_15245,
                    1.0f, 1.0f, false);
            return class_1269.field_5812;
        }
        if (player instanceof class_3222 serverPlayer) {
            DungeonRank rank = null;
            // rank stays null when no DungeonPortalBlockEntity is at pos or its rank was never
            // set.
            class_2586 be = level.method_8321(pos);
            if (be instanceof DungeonPortalBlockEntity dpbe) {
                rank = dpbe.getRequiredRank();
            }
            // HANDLER is volatile and may be reassigned at any time, so reading it once into a
            // local keeps the null check and the call on the same value.
            PortalInteractionHandler handler = PortalInteraction.HANDLER;
            if (handler != null) {
                class_2960 dimId = level.method_27983().method_29177();
                handler.onPortalUse(serverPlayer, teamHQ, rank, dimId.toString(), pos);
            }
            // Returned for every class_3222 player, whether or not a handler ran and whatever it
            // returned.
            return class_1269.field_21466;
        }
        return class_1269.field_5812;
    }
}
