// Stand-in for Minecraft's dedicated server (net.minecraft.server.MinecraftServer): three flat vanilla worlds, the
// player list, the command manager, a tick counter and a task queue. The console (StandInConsole) drives it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class MinecraftServer implements Executor, class_2165 {
    public static final class_5321<class_1937> OVERWORLD = dimension("overworld");

    private final Path runDirectory;
    private final Consumer<String> out;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170(class_2170.class_5364.field_25420);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int ticks;

    public MinecraftServer(Path runDirectory, Consumer<String> out) {
        this.runDirectory = runDirectory;
        this.out = out;
        addWorld("overworld", "plains");
        addWorld("the_nether", "nether_wastes");
        addWorld("the_end", "the_end");
    }

    private void addWorld(String name, String biome) {
        worlds.put(dimension(name), new class_3218(this, dimension(name), class_2960.method_60654(biome)));
    }

    public static class_5321<class_1937> dimension(String id) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
    }

    public Path getRunDirectory() { return runDirectory; }
    public int method_3780() { return ticks; }
    public class_3324 method_3760() { return playerManager; }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public class_2170 method_3734() { return commandManager; }

    /** The console's source: permission level 4, feedback printed as "[Server] text". */
    public class_2168 method_3739() {
        return new class_2168(this, null, method_3847(OVERWORLD), 4, "Server", this);
    }

    /** Queued for the server thread; run between console lines and at each tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** One game tick: the counter, the worlds' clocks, queued tasks and item cooldowns. */
    public void tickWorlds() {
        ticks++;
        for (class_3218 w : worlds.values()) w.tickTime();
        runTasks();
        for (class_3222 p : playerManager.method_14571()) p.method_7357().method_7903();
    }

    @Override public void method_43496(class_2561 message) { print("[Server] " + message.getString()); }

    /** Prints a line as the player or console sees it, formatting codes removed. */
    public void print(String line) { out.accept(line.replaceAll("§.", "")); }
}
