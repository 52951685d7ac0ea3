// Stand-in for GeckoLib's RawAnimation: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An ordered list of animation names to play, each once or looping. */
public final class RawAnimation {
    /**
     * Only two loop kinds exist here, while GeckoLib also offers holding on the last frame and a
     * default taken from the animation file.
     */
    public enum LoopType { PLAY_ONCE, LOOP }

    public record Stage(String animationName, LoopType loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) { return then(animationName, LoopType.PLAY_ONCE); }

    public RawAnimation thenLoop(String animationName) { return then(animationName, LoopType.LOOP); }

    private RawAnimation then(String animationName, LoopType loopType) {
        if (animationName == null || animationName.isEmpty())
            throw new IllegalArgumentException("animation name is empty");
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() { return Collections.unmodifiableList(stages); }

    @Override public boolean equals(Object o) { return o instanceof RawAnimation r && r.stages.equals(stages); }
    @Override public int hashCode() { return stages.hashCode(); }
    @Override public String toString() { return "RawAnimation" + stages; }
}
