// Stand-in for Minecraft's Fluid (intermediary class_3611): plain working replacement for this mod's host.
package net.minecraft;

public final class class_3611 {
    private final String name;

    public class_3611(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
