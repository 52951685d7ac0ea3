// Stand-in for Fabric API's BlockEntityRendererRegistry: plain working replacement (own code) for this mod's host.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;

/** Maps block entity types to renderer factories; registering a type again replaces its factory. */
@Deprecated
public final class BlockEntityRendererRegistry {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new HashMap<>();

    private BlockEntityRendererRegistry() {}

    public static synchronized <E extends class_2586> void register(class_2591<? extends E> type, class_5614<E> factory) {
        if (type == null) throw new IllegalArgumentException("block entity type is null (registered before its type was made?)");
        if (factory == null) throw new IllegalArgumentException("renderer factory is null");
        FACTORIES.put(type, factory);
    }

    /** Host hook: the factory registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <E extends class_2586> class_5614<E> get(class_2591<E> type) {
        return (class_5614<E>) FACTORIES.get(type);
    }
}
