// Stand-in for the Fabric launcher and a dedicated server's console: the example that starts the mod. It loads the
// mods (StandInLoader), starts the stand-in server, fires command registration then SERVER_STARTED, ticks 20 times a
// second and runs each console line on the server thread; at end of input it fires SERVER_STOPPING and exits.
// With --client it also keeps a client world and renders block entities through their registered renderers.
package net.fabricmc.loader.impl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.battles.BattleRegistry;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_827;
import net.minecraft.server.MinecraftServer;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

public final class StandInServer {
    private static final String END = "\u0000end";
    private static final PacketSender SENDER = new PacketSender() {};

    private final boolean client;
    private final PrintStream out;
    private final List<String> printed = new ArrayList<>();
    private MinecraftServer server;
    private MinecraftServer stopped;
    private class_638 clientWorld;

    public StandInServer(boolean client, PrintStream out) {
        this.client = client;
        this.out = out;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer host = new StandInServer(Arrays.asList(args).contains("--client"), System.out);
        host.start();
        host.console(System.in);
        host.stop();
    }

    public MinecraftServer server() { return server; }
    public class_638 clientWorld() { return clientWorld; }

    /** Loads the mods (once a process) and starts a server on the run directory. */
    public void start() {
        class_2246.bootstrap();
        class_1802.bootstrap();
        StandInLoader.INSTANCE.initialize(client);
        MinecraftServer saved = stopped;
        server = new MinecraftServer(StandInLoader.INSTANCE.getGameDir(), this::print);
        // A restart in this process finds the blocks the last server left, as a world save would keep them.
        if (saved != null) saved.method_3738().forEach(w -> server.method_3847(w.method_27983()).loadBlocksFrom(w));
        NPCClasses.load(server.getRunDirectory().resolve("world"));
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            callback.register(server.method_3734().method_9235(), new class_7157() {}, net.minecraft.class_2170.class_5364.field_25420);
        }
        for (var listener : ServerLifecycleEvents.SERVER_STARTED.listeners()) listener.onServerStarted(server);
        if (client) {
            clientWorld = new class_638(MinecraftServer.OVERWORLD, class_2960.method_60654("plains"));
            class_310.method_1551().field_1687 = clientWorld;
        }
    }

    /** SERVER_STOPPING, then every player still online disconnects. */
    public void stop() {
        for (var listener : ServerLifecycleEvents.SERVER_STOPPING.listeners()) listener.onServerStopping(server);
        for (class_3222 p : server.method_3760().method_14571()) disconnect(p);
        stopped = server;
        server = null;
    }

    /** Reads lines until end of input; the server ticks while it waits for one. */
    public void console(InputStream in) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                print("[Server] Console input failed: " + e);
            }
            lines.add(END);
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) tick();
            else if (line.equals(END)) return;
            else run(line);
        }
    }

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) {
        int from = printed.size();
        try {
            exec(line.trim());
        } catch (RuntimeException e) {
            print("[Server] " + e);
        }
        server.runTasks();
        return new ArrayList<>(printed.subList(from, printed.size()));
    }

    public List<String> printed() { return printed; }

    private void print(String line) {
        printed.add(line);
        out.println(line);
    }

    private void exec(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            server.method_3734().method_44252(server.method_3739(), line);
            return;
        }
        String[] t = line.split("\\s+");
        switch (t[0]) {
            case "join" -> join(t);
            case "leave" -> disconnect(player(t[1]));
            case "wait" -> waitTicks(Integer.parseInt(t[1]));
            case "render" -> render(pos(t, 1));
            default -> playerAction(player(t[0]), line.substring(t[0].length()).trim(), t);
        }
    }

    private class_3222 player(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return p;
    }

    private static class_2338 pos(String[] t, int at) {
        return new class_2338(Integer.parseInt(t[at]), Integer.parseInt(t[at + 1]), Integer.parseInt(t[at + 2]));
    }

    private class_3218 world(String id) {
        class_3218 world = server.method_3847(MinecraftServer.dimension(id));
        if (world == null) throw new IllegalArgumentException("No dimension " + id);
        return world;
    }

    /** join <Name> [op] [at <x> <y> <z> <dimension>]: offline-mode UUID from the name. */
    private void join(String[] t) {
        String name = t[1];
        if (server.method_3760().method_14566(name) != null) throw new IllegalArgumentException(name + " is already online");
        List<String> args = Arrays.asList(t);
        int at = args.indexOf("at");
        class_3218 world = world(at > 0 ? t[at + 4] : "overworld");
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 p = new class_3222(server, world, name, uuid);
        p.setPermissionLevel(args.contains("op") ? 4 : 0);
        if (at > 0) p.method_5808(Double.parseDouble(t[at + 1]), Double.parseDouble(t[at + 2]), Double.parseDouble(t[at + 3]), 0f, 0f);
        else p.method_5808(0.5, 64, 0.5, 0f, 0f);
        world.method_8649(p);
        server.method_3760().add(p);
        for (var listener : ServerPlayConnectionEvents.JOIN.listeners()) listener.onPlayReady(p.field_13987, SENDER, server);
    }

    private void disconnect(class_3222 p) {
        for (var listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(p.field_13987, server);
        server.method_3760().remove(p);
        p.method_37908().removeEntity(p);
    }

    /** Ticks at 20 a second. */
    private void waitTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void tick() {
        server.tickWorlds();
        for (var listener : ServerTickEvents.END_SERVER_TICK.listeners()) listener.onEndTick(server);
    }

    private void playerAction(class_3222 p, String rest, String[] t) {
        if (rest.startsWith("/")) {
            class_2168 source = new class_2168(p, p, p.method_51469(), p.method_5687(4) ? 4 : 0, p.method_5820(), server);
            server.method_3734().method_44252(source, rest);
            return;
        }
        switch (t[1]) {
            case "tp" -> p.method_14251(t.length > 5 ? world(t[5]) : p.method_51469(),
                    Double.parseDouble(t[2]), Double.parseDouble(t[3]), Double.parseDouble(t[4]), p.method_36454(), p.method_36455());
            case "use" -> useBlock(p, pos(t, 2));
            case "break" -> breakBlock(p, pos(t, 2));
            case "hold" -> {
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(t[2]));
                if (item == null) throw new IllegalArgumentException("Unknown item " + t[2]);
                p.method_6122(class_1268.field_5808, new class_1799(item, t.length > 3 ? Integer.parseInt(t[3]) : 1));
            }
            case "useitem" -> useItem(p);
            case "win", "lose" -> {
                PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(p);
                if (battle == null) throw new IllegalArgumentException(p.method_5820() + " is not in a battle");
                battle.finish(t[1].equals("win"));
            }
            default -> throw new IllegalArgumentException("Unknown console line: " + String.join(" ", t));
        }
    }

    /** Right-click on a block's top face: UseBlockCallback, then the block's own use, then the held item. */
    private void useBlock(class_3222 p, class_2338 pos) {
        class_3218 world = p.method_51469();
        class_3965 hit = new class_3965(pos, class_2350.field_11036);
        for (UseBlockCallback callback : UseBlockCallback.EVENT.listeners()) {
            if (callback.interact(p, world, class_1268.field_5808, hit) != class_1269.field_5811) return;
        }
        if (world.method_8320(pos).method_55781(world, p, hit).method_23665()) return;
        class_1799 stack = p.method_5998(class_1268.field_5808);
        if (!stack.method_7960() && !p.method_7357().method_7904(stack.method_7909())) {
            stack.method_7909().method_7884(new class_1838(world, p, class_1268.field_5808, stack, hit));
        }
    }

    /** Survival players cannot break unbreakable blocks; PlayerBlockBreakEvents.BEFORE may cancel. */
    private void breakBlock(class_3222 p, class_2338 pos) {
        class_3218 world = p.method_51469();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215() || (state.method_26204().getHardness() < 0 && !p.method_7337())) return;
        class_2586 be = world.method_8321(pos);
        for (var listener : PlayerBlockBreakEvents.BEFORE.listeners()) {
            if (!listener.beforeBlockBreak(world, p, pos, state, be)) return;
        }
        world.method_8650(pos, false);
    }

    private void useItem(class_3222 p) {
        class_1799 stack = p.method_5998(class_1268.field_5808);
        if (stack.method_7960() || p.method_7357().method_7904(stack.method_7909())) return;
        p.method_6122(class_1268.field_5808, stack.method_7909().method_7836(p.method_51469(), p, class_1268.field_5808).method_5466());
    }

    /** The client receives the block and its update packet, then draws it with the registered renderer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void render(class_2338 pos) {
        if (clientWorld == null) throw new IllegalStateException("render needs the client (--client)");
        class_2586 serverBe = server.method_3847(MinecraftServer.OVERWORLD).method_8321(pos);
        if (serverBe == null) throw new IllegalArgumentException("No block entity at " + pos);
        clientWorld.method_8652(pos, serverBe.method_11010(), 3);
        class_2586 be = clientWorld.method_8321(pos);
        class_2596<?> packet = serverBe.method_38235();
        if (packet instanceof class_2622 update) be.method_58690(update.method_11290(), class_7225.EMPTY);
        class_5614 factory = BlockEntityRendererRegistry.get((net.minecraft.class_2591) be.method_11017());
        if (factory == null) throw new IllegalStateException("No renderer for " + class_7923.field_41181.method_10221(be.method_11017()));
        class_827 renderer = factory.create(new class_5614.class_5615());
        renderer.method_3569(be, 0f, new class_4587(), new class_4597() {}, 15728880, 0);
        if (renderer instanceof GeoBlockRenderer geo) {
            print(String.format("[Client] model %s, texture %s, animation %s (%s, %s), scale %.2f, color %s",
                    geo.getLastModelResource(), geo.getLastTextureResource(), geo.getLastAnimationResource(),
                    geo.getLastAnimationName(), geo.isLastAnimationLooping() ? "loop" : "once",
                    geo.getScaleWidth(), geo.getLastRenderColor()));
        }
    }
}
