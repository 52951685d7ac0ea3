// Stand-in for Fabric API's PayloadTypeRegistry: plain working replacement for this mod's host.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    /**
     * Only the play S2C registry exists here; Fabric also offers playC2S and the
     * configuration-phase registries.
     */
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_8710.class_9155<? super B, ?>> types = new HashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry<class_9129> playS2C() { return PLAY_S2C; }

    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id,
                                                                            class_9139<? super B, T> codec) {
        if (types.containsKey(id.id())) throw new IllegalArgumentException("Packet type " + id.id() + " is already registered!");
        class_8710.class_9155<? super B, T> type = pair(id, codec);
        types.put(id.id(), type);
        return type;
    }

    private static <C, T extends class_8710> class_8710.class_9155<C, T> pair(class_8710.class_9154<T> id, class_9139<C, T> codec) {
        return new class_8710.class_9155<>(id, codec);
    }

    /** The registered type for a payload id, or null. */
    public class_8710.class_9155<? super B, ?> get(class_2960 id) { return types.get(id); }
}
