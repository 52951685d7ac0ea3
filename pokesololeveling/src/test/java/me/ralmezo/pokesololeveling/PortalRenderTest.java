/*
 * Starts a host with StandInRun.start(dir, true) and places one portal per case. Each portal's
 * render output must be a single line with the same model, idle loop animation, scale 1.90 and
 * white color, with only the texture changing. The expected texture comes from the team, or is
 * blue when a required rank is set.
 */
package me.ralmezo.pokesololeveling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlockEntity;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;

import net.fabricmc.loader.impl.StandInServer;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PSLClientInit's renderer, reached through the registered factory when the stand-in client draws a portal. */
class PortalRenderTest {

    @TempDir
    static Path dir;

    @Test
    void portalsRenderWithTheirTextureIdleLoopAndScale() {
        StandInServer host = StandInRun.start(dir, true);
        host.run("join Steve op");
        // Each pair is a team id and the texture suffix expected for it; rocket expects blue
        // because its rank is set to A below.
        String[][] cases = {{"magma", "red"}, {"galactic", "purple"}, {"aqua", "blue"}, {"rocket", "blue"}};
        for (int i = 0; i < cases.length; i++) {
            host.run("Steve hold pokesololeveling:portal_" + cases[i][0]);
            // Portals go at x 0, 3, 6 and 9. Using y 63 places each one at y 64, where the rank
            // change and the render look.
            host.run("Steve use " + (i * 3) + " 63 5");
            if (cases[i][0].equals("rocket")) {
                // Any required rank turns the portal blue, whatever its team.
                ((DungeonPortalBlockEntity) host.server().method_3847(MinecraftServer.OVERWORLD)
                        .method_8321(new class_2338(i * 3, 64, 5))).setRequiredRank(DungeonRank.A);
            }
            List<String> out = host.run("render " + (i * 3) + " 64 5");
            assertEquals(List.of("[Client] model pokesololeveling:geo/sl_dungeonportal.geo.json, texture pokesololeveling:textures/block/sl_dungeonportal_"
                    + cases[i][1] + ".png, animation pokesololeveling:animations/sl_dungeonportal.animation.json (idle, loop), scale 1.90, color Color[#FFFFFFFF]"),
                    out, cases[i][0]);
        }
    }
}
