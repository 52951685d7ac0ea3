// Stand-in for RCT API's TrainerRegistry: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.trainer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Trainers by id, valid for one server run (init clears it). */
public class TrainerRegistry {
    private final Map<String, Trainer> trainers = new HashMap<>();
    private MinecraftServer server;

    /** Binds the registry to a running server and forgets earlier trainers. */
    public synchronized void init(MinecraftServer server) {
        this.server = server;
        trainers.clear();
    }

    public synchronized MinecraftServer getServer() {
        return server;
    }

    /** Registers a player trainer. Throws IllegalStateException before init, IllegalArgumentException on a taken id. */
    public synchronized TrainerPlayer registerPlayer(String id, class_3222 player) {
        if (server == null) throw new IllegalStateException("TrainerRegistry not initialized");
        if (trainers.containsKey(id)) throw new IllegalArgumentException("Trainer id already registered: " + id);
        TrainerPlayer trainer = new TrainerPlayer(player);
        trainers.put(id, trainer);
        return trainer;
    }

    /** Removes and returns the trainer; IllegalArgumentException when the id is unknown. */
    public synchronized Trainer unregisterById(String id) {
        Trainer removed = trainers.remove(id);
        if (removed == null) throw new IllegalArgumentException("Unknown trainer id: " + id);
        return removed;
    }

    /** The trainer with this id, or null. */
    public synchronized Trainer getById(String id) {
        return trainers.get(id);
    }
}
