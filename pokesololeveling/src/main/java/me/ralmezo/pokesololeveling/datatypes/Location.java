/*
 * Holds a dimension id with coordinates and facing, and can look up the matching server level from
 * that dimension string.
 */
package me.ralmezo.pokesololeveling.datatypes;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/** Immutable world location (dimension, position and rotation). */
public record Location(
    String dimension,
    double x,
    double y,
    double z,
    float yaw,
    float pitch
) {
    public class_3218 resolveLevel(MinecraftServer server) {
        // A missing server or dimension returns null without any lookup, so callers must handle a
        // null level.
        if (server == null || dimension == null) return null;
        class_5321<class_1937> key = class_5321.method_29179(
            class_7924.field_41223,
            class_2960.method_60654(dimension)
        );
        return server.method_3847(key);
    }
}
