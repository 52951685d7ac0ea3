// Stand-in for RCT API's TrainerPlayer: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.trainer;

import net.minecraft.class_3222;

/** A player as a trainer. */
public class TrainerPlayer implements Trainer {
    private final class_3222 player;

    public TrainerPlayer(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
