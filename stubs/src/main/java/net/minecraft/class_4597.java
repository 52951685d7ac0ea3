// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): plain working replacement (own code) for this mod's host.
package net.minecraft;

/** Nothing is drawn by the stand-ins; the host passes new class_4597() {}. */
public interface class_4597 {
}
