// Stand-in for RCT API's BattleFormat: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.battle;

/** Battle formats. */
public enum BattleFormat {
    GEN_9_SINGLES, GEN_9_DOUBLES
}
