// Stand-in for GeckoLib's AnimatableManager: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** The controllers of one animatable; they are registered once, when the manager is made. */
public class AnimatableManager<T extends GeoAnimatable> {
    /**
     * Only the controller map is kept here, while GeckoLib's manager also tracks bone snapshots,
     * per-animatable data and triggered animations.
     */
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        registrar.closed = true;
        for (AnimationController<?> c : registrar.added) {
            if (c.getAnimatable() != animatable)
                throw new IllegalStateException("controller " + c.getName() + " belongs to another animatable");
            if (controllers.putIfAbsent(c.getName(), (AnimationController<T>) c) != null)
                throw new IllegalStateException("duplicate controller name " + c.getName());
        }
    }

    /** Controllers by name, in registration order. */
    public Map<String, AnimationController<T>> getControllers() { return Collections.unmodifiableMap(controllers); }

    /** Collects controllers during registerControllers. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> added = new ArrayList<>();
        private boolean closed;

        private ControllerRegistrar() {}

        public ControllerRegistrar add(AnimationController<?>... newControllers) {
            if (closed) throw new IllegalStateException("controllers can only be added during registerControllers");
            for (AnimationController<?> c : newControllers) {
                if (c == null) throw new IllegalArgumentException("null controller");
                added.add(c);
            }
            return this;
        }
    }
}
