// Stand-in for Fabric Loader's ClientModInitializer: plain working replacement for this mod's host.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
