package me.ralmezo.pokesololeveling.blocks;

import me.ralmezo.pokesololeveling.datatypes.TeamHQ;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import software.bernie.geckolib.model.GeoModel;

/**
 * Geo model + texture + animation resolver for the Dungeon Portal Gate block.
 *
 * <p>All variants share the {@code sl_dungeonportal.geo.json} model and
 * animation; only the texture changes with the portal's {@link TeamHQ}:
 *
 * <pre>
 *   TeamHQ            → Texture
 *   --------------------------------------------
 *   MAGMA/ROCKET      → sl_dungeonportal_red
 *   GALACTIC/FLARE    → sl_dungeonportal_purple
 *   other, or ranked  → sl_dungeonportal_blue
 * </pre>
 *
 * Animation frame cycling (18 frames × 2 game ticks per frame):
 * - frame index is derived from the world time.
 */
public class DungeonPortalGeoModel extends GeoModel<DungeonPortalBlockEntity> {

    // Dungeon Gate portals use the sl_* textures.
    static final boolean USE_SL_PORTAL = true;

    /** Number of animation frames. */
    private static final int FRAME_COUNT = 18;
    /** Game ticks per frame. */
    private static final int FRAME_TICKS  = 2;

    // ── Variant resolver ─────────────────────────────────────────────────
    private static String variantFor(DungeonPortalBlockEntity be) {
        if (be.getRequiredRank() != null) return "base";
        TeamHQ hq = be.getTeamHQ();
        if (hq == null) return "base";
        return switch (hq) {
            case MAGMA, ROCKET -> "fester";
            case AQUA          -> "spore";
            case FLARE         -> "pok";
            case GALACTIC      -> "smog";
            case YELL          -> "base";
        };
    }

    /** Returns the current animation frame index. */
    private static int frameIndex(DungeonPortalBlockEntity be) {
        long time = 0;
        class_1937 level = be.method_10997();
        if (level != null) time = level.method_8510();
        else if (class_310.method_1551().field_1687 != null)
            time = class_310.method_1551().field_1687.method_8510();
        return (int) ((time / FRAME_TICKS) % FRAME_COUNT);
    }

    // ── GeoModel required methods ───────────────────────────────────────

    private static String slTexture(DungeonPortalBlockEntity be) {
        // Any required rank overrides the team, so ranked portals are always blue.
        TeamHQ hq = be.getRequiredRank() != null ? null : be.getTeamHQ();
        if (hq == null) return "sl_dungeonportal_blue";
        return switch (hq) {
            case MAGMA, ROCKET -> "sl_dungeonportal_red";
            case GALACTIC, FLARE -> "sl_dungeonportal_purple";
            // AQUA, YELL and any other team fall through to blue.
            default -> "sl_dungeonportal_blue";
        };
    }

    @Override
    public class_2960 getModelResource(DungeonPortalBlockEntity be) {
        // Every variant shares this model; only the texture differs.
        return class_2960.method_60655("pokesololeveling",
                "geo/sl_dungeonportal.geo.json");
    }

    @Override
    public class_2960 getTextureResource(DungeonPortalBlockEntity be) {
        // For example, an unranked ROCKET portal gives
        // pokesololeveling:textures/block/sl_dungeonportal_red.png.
        return class_2960.method_60655("pokesololeveling",
                "textures/block/" + slTexture(be) + ".png");
    }

    @Override
    public class_2960 getAnimationResource(DungeonPortalBlockEntity be) {
        // Every variant shares this animation file, which holds the "idle" loop requested by the
        // block entity.
        return class_2960.method_60655("pokesololeveling",
                "animations/sl_dungeonportal.animation.json");
    }
}
