// Stand-in for Minecraft's CommandOutput (intermediary class_2165): plain working replacement for this mod's host.
package net.minecraft;

public interface class_2165 {
    void method_43496(class_2561 message);
}
