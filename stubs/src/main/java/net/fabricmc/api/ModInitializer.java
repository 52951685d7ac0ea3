// Stand-in for Fabric Loader's ModInitializer: plain working replacement for this mod's host.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
