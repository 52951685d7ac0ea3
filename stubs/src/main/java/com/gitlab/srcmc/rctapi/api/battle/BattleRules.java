// Stand-in for RCT API's BattleRules: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.battle;

/** Extra battle rules. None are modelled: every battle uses the defaults. */
public class BattleRules {
}
