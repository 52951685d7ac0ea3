// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): plain working replacement for this mod's host.
package net.minecraft;

public class class_9129 extends class_2540 {
}
