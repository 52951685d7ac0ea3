// Stand-in for Fabric API's PacketSender: plain working replacement for this mod's host.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
