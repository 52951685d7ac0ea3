// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): plain working replacement for this mod's host.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    Optional<class_5321<T>> method_40230();
}
