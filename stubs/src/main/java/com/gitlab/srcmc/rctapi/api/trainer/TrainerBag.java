// Stand-in for RCT API's TrainerBag: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.trainer;

/** An AI trainer's item bag. Items are not modelled, so a bag is always empty. */
public class TrainerBag {
}
