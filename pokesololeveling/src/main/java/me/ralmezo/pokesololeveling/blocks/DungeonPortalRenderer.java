package me.ralmezo.pokesololeveling.blocks;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.util.Color;

/**
 * Client-side renderer for the Dungeon Portal Gate block.
 *
 * <p>Uses GeckoLib's {@link GeoBlockRenderer} with the {@link DungeonPortalGeoModel}.</p>
 */
public class DungeonPortalRenderer extends GeoBlockRenderer<DungeonPortalBlockEntity> {

    /**
     * Scale applied to the Dungeon Gate model.
     */
    private static final float SL_SCALE = 1.90f;

    public DungeonPortalRenderer() {
        super(new DungeonPortalGeoModel());
        // Scale 1.90 applies to the whole model, so the gate draws at almost twice the size of one
        // block.
        withScale(SL_SCALE);
    }

    @Override
    public void method_3569(DungeonPortalBlockEntity blockEntity, float partialTick,
                       class_4587 poseStack, class_4597 bufferSource,
                       int packedLight, int packedOverlay) {
        super.method_3569(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
    }

    @Override
    public Color getRenderColor(DungeonPortalBlockEntity animatable,
                                float partialTick, int packedLight) {
        // White leaves the texture untinted, so the team colour comes only from the texture
        // DungeonPortalGeoModel picks.
        return Color.WHITE;
    }
}
