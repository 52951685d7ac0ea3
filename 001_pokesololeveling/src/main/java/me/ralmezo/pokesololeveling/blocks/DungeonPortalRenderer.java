/*
 * GeckoLib block renderer for portal entities that uses DungeonPortalGeoModel.
 */
package me.ralmezo.pokesololeveling.blocks;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class DungeonPortalRenderer extends GeoBlockRenderer<DungeonPortalBlockEntity> {

    public DungeonPortalRenderer() {
        super(new DungeonPortalGeoModel());
    }
}
