// Stand-in for GeckoLib's GeoBlockEntity: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.animatable;

/** Marker for animatable block entities. */
public interface GeoBlockEntity extends GeoAnimatable {
}
