// Stand-in for Minecraft's BlockEntityRendererFactory (intermediary class_5614): plain working replacement (own code) for this mod's host.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5614.class_5615 ctx);

    /** Factory context; carries nothing here. */
    class class_5615 {
        public class_5615() {}
    }
}
