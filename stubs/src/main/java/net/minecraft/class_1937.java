// Stand-in for Minecraft's World (intermediary class_1937): a flat world (solid ground up to y 63, air above,
// one biome) holding blocks, block entities and entities for real.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final int GROUND_TOP = 63;

    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final class_5321<class_1959> biome;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final class_5819 random = class_5819.create();
    private long time;

    protected class_1937(class_5321<class_1937> key, class_2960 biome, boolean client) {
        this.key = key;
        this.biome = class_5321.method_29179(class_7924.field_41236, biome);
        this.field_9236 = client;
    }

    public abstract MinecraftServer getServer();

    public class_5321<class_1937> method_27983() { return key; }
    public long method_8510() { return time; }
    public void tickTime() { time++; }
    public class_5819 method_8409() { return random; }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        return (pos.method_10264() <= GROUND_TOP ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    /** Sets the block; a block that provides a block entity gets a new one. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        if (old.method_26204() != state.method_26204()) blockEntities.remove(pos);
        if (state.method_26204() instanceof class_2343 provider && !blockEntities.containsKey(pos)) {
            class_2586 be = provider.method_10123(pos, state);
            if (be != null) {
                be.method_31662(this);
                blockEntities.put(pos, be);
            }
        }
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    public boolean method_8649(class_1297 entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(class_1297 entity) { entities.remove(entity); }

    /** A restart's reload of the saved world: its blocks and block entities move into this one. */
    public void loadBlocksFrom(class_1937 saved) {
        blocks.putAll(saved.blocks);
        saved.blockEntities.forEach((pos, be) -> {
            be.method_31662(this);
            blockEntities.put(pos, be);
        });
    }
    public List<class_1297> getEntities() { return List.copyOf(entities); }

    /** Chunks are made on demand, so every one is loaded. */
    public class_2818 method_8497(int chunkX, int chunkZ) { return new class_2818(this, chunkX, chunkZ); }
    public boolean method_22340(class_2338 pos) { return true; }

    /** The first free block above the highest block that stops motion in this column. */
    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        int top = GROUND_TOP;
        for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
            class_2338 p = e.getKey();
            if (p.method_10263() == pos.method_10263() && p.method_10260() == pos.method_10260() && p.method_10264() > top
                    && blocksMotion(e.getValue())) top = p.method_10264();
        }
        while (top > -64 && !blocksMotion(method_8320(new class_2338(pos.method_10263(), top, pos.method_10260())))) top--;
        return new class_2338(pos.method_10263(), top + 1, pos.method_10260());
    }

    private static boolean blocksMotion(class_2680 state) {
        return state.method_51367() || !state.method_26227().method_15769();
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return () -> Optional.of(biome);
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (type.isInstance(e) && !e.method_31481() && box.method_994(e.method_5829())) out.add(type.cast(e));
        }
        return out;
    }

    /** Block updates reach clients through the block entity's update packet; nothing to track here. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}

    /** Client-side sound; the stand-in client prints it. */
    public void method_45446(class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        if (sound != null) played.add(sound.method_14833() + " @ " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
    }

    public final List<String> played = new ArrayList<>();
}
