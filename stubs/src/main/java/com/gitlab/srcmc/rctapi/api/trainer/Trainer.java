// Stand-in for RCT API's Trainer: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.trainer;

/** A battle participant: a player (TrainerPlayer) or an AI trainer (TrainerNPC). */
public interface Trainer {
}
