// Stand-in for GeckoLib's GeoAnimatable: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/** Anything GeckoLib can animate. */
public interface GeoAnimatable {
    /** Called once per animatable, when its manager is first created. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();
}
