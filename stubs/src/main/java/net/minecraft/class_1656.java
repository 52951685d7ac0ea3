// Stand-in for Minecraft's PlayerAbilities (intermediary class_1656): plain working replacement for this mod's host.
package net.minecraft;

public class class_1656 {
    public boolean field_7477;
}
