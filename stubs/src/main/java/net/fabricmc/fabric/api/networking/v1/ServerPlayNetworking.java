// Stand-in for Fabric API's ServerPlayNetworking: encodes the payload with its registered codec into a byte buffer
// that the player's connection keeps.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {

    private ServerPlayNetworking() {}

    /** Whether the player's client receives this payload, i.e. named its id among its connection's channels. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.field_13987.channels.contains(type.id());
    }

    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_8710.class_9155<? super class_9129, ?> type = PayloadTypeRegistry.playS2C().get(id);
        if (type == null) throw new IllegalArgumentException("Payload " + id + " is not registered for play S2C");
        class_9129 buf = new class_9129();
        buf.method_10814(id.toString());
        ((class_9139<class_9129, class_8710>) type.codec()).encode(buf, payload);
        player.field_13987.sentPayloads.add(buf);
    }
}
