/*
 * Declares two fixed identifiers and registers one class_3414 for each in class_7923.field_41172,
 * keeping the results in static fields. The id constants can be used at any time, but
 * PORTAL_AMBIENT and PORTAL_WARP stay null until register() has run.
 */
package me.ralmezo.pokesololeveling.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {

    public static final class_2960 PORTAL_AMBIENT_ID =
            class_2960.method_60655("pokesololeveling", "portal_ambient");
    public static final class_2960 PORTAL_WARP_ID =
            class_2960.method_60655("pokesololeveling", "portal_warp");

    /**
     * Assigned only by register(); code reading these earlier gets null.
     */
    public static class_3414 PORTAL_AMBIENT;
    public static class_3414 PORTAL_WARP;

    private ModSounds() {
    }

    public static void register() {
        // Each sound is built from the same id it is registered under, so the id constant and the
        // registered value always match.
        PORTAL_AMBIENT = class_2378.method_10230(
                class_7923.field_41172,
                PORTAL_AMBIENT_ID,
                class_3414.method_47908(PORTAL_AMBIENT_ID)
        );
        PORTAL_WARP = class_2378.method_10230(
                class_7923.field_41172,
                PORTAL_WARP_ID,
                class_3414.method_47908(PORTAL_WARP_ID)
        );
    }
}
