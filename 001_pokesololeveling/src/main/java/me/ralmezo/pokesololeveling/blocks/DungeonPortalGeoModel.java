/*
 * Builds GeckoLib resource locations in the "pokesololeveling" namespace from the portal's team
 * names. For a team whose geo name is "x", the model is "geo/x.geo.json". Each method dereferences
 * getTeamHQ(), so the entity's team must not be null.
 */
package me.ralmezo.pokesololeveling.blocks;

import me.ralmezo.pokesololeveling.datatypes.TeamHQ;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class DungeonPortalGeoModel extends GeoModel<DungeonPortalBlockEntity> {

    @Override
    public class_2960 getModelResource(DungeonPortalBlockEntity be) {
        TeamHQ hq = be.getTeamHQ();
        return class_2960.method_60655("pokesololeveling", "geo/" + hq.getGeoName() + ".geo.json");
    }

    @Override
    public class_2960 getTextureResource(DungeonPortalBlockEntity be) {
        TeamHQ hq = be.getTeamHQ();
        return class_2960.method_60655("pokesololeveling", "textures/entities/" + hq.getTextureName() + ".png");
    }

    @Override
    public class_2960 getAnimationResource(DungeonPortalBlockEntity be) {
        TeamHQ hq = be.getTeamHQ();
        return class_2960.method_60655("pokesololeveling", "animations/" + hq.getAnimationName() + ".animation.json");
    }
}
