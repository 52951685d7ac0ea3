// Stand-in for GeckoLib's GeoBlockRenderer: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_827;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.Color;

/**
 * Block entity renderer driven by a GeoModel. Nothing is drawn: each frame it loads and checks the
 * model's files, runs the animation controllers and records what it used for the host to read back.
 */
public class GeoBlockRenderer<T extends class_2586 & GeoAnimatable> implements class_827<T> {
    private static final byte[] PNG_MAGIC = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final GeoModel<T> model;
    private float scaleWidth = 1f;
    private float scaleHeight = 1f;

    private class_2960 lastModel, lastTexture, lastAnimation;
    private String lastAnimationName;
    private boolean lastAnimationLooping;
    private Color lastColor;

    public GeoBlockRenderer(GeoModel<T> model) {
        if (model == null) throw new IllegalArgumentException("model is null");
        this.model = model;
    }

    public GeoBlockRenderer<T> withScale(float scale) { return withScale(scale, scale); }

    public GeoBlockRenderer<T> withScale(float width, float height) {
        this.scaleWidth = width;
        this.scaleHeight = height;
        return this;
    }

    public float getScaleWidth() { return scaleWidth; }
    public float getScaleHeight() { return scaleHeight; }
    public GeoModel<T> getGeoModel() { return model; }

    /** Tint applied to the texture; white means none. */
    public Color getRenderColor(T animatable, float partialTick, int packedLight) { return Color.WHITE; }

    @Override
    public void method_3569(T be, float partialTick, class_4587 poseStack, class_4597 bufferSource,
                            int packedLight, int packedOverlay) {
        class_2960 modelId = require(model.getModelResource(be), "model");
        class_2960 textureId = require(model.getTextureResource(be), "texture");
        class_2960 animationId = require(model.getAnimationResource(be), "animation");

        // The model and animation files are read and parsed again on every render call, whereas
        // GeckoLib looks up models and animations baked once when resources load.
        JsonObject geo = loadJson(modelId);
        if (!geo.has("minecraft:geometry") || !geo.get("minecraft:geometry").isJsonArray())
            throw new IllegalStateException("geo model " + modelId + " has no minecraft:geometry array");
        byte[] png = load(textureId);
        if (png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), PNG_MAGIC))
            throw new IllegalStateException("texture " + textureId + " is not a PNG");
        JsonObject animFile = loadJson(animationId);
        if (!animFile.has("animations") || !animFile.get("animations").isJsonObject())
            throw new IllegalStateException("animation file " + animationId + " has no animations object");
        JsonObject animations = animFile.getAsJsonObject("animations");

        // Run every controller once for this frame; the first one playing something is recorded.
        String animName = null;
        boolean looping = false;
        for (AnimationController<?> controller : be.getAnimatableInstanceCache().getManager().getControllers().values()) {
            controller.process(partialTick);
            RawAnimation raw = controller.getCurrentRawAnimation();
            if (raw == null) continue;
            for (RawAnimation.Stage stage : raw.getAnimationStages()) {
                if (!animations.has(stage.animationName()))
                    throw new IllegalStateException("controller " + controller.getName() + " wants animation '"
                            + stage.animationName() + "', which " + animationId + " does not define");
            }
            if (animName == null) {
                RawAnimation.Stage first = raw.getAnimationStages().get(0);
                animName = first.animationName();
                looping = first.loopType() == RawAnimation.LoopType.LOOP;
            }
        }

        Color color = getRenderColor(be, partialTick, packedLight);
        if (color == null) throw new IllegalStateException("getRenderColor returned null");

        // Stand-in for the draw: scale the pose and put it back.
        poseStack.method_22903();
        poseStack.method_22905(scaleWidth, scaleHeight, scaleWidth);
        poseStack.method_22909();

        lastModel = modelId;
        lastTexture = textureId;
        lastAnimation = animationId;
        lastAnimationName = animName;
        lastAnimationLooping = looping;
        lastColor = color;
    }

    // Read-back for the host (null before the first successful render).
    public class_2960 getLastModelResource() { return lastModel; }
    public class_2960 getLastTextureResource() { return lastTexture; }
    public class_2960 getLastAnimationResource() { return lastAnimation; }
    /** First stage of the first controller's animation; null if no controller plays anything. */
    public String getLastAnimationName() { return lastAnimationName; }
    public boolean isLastAnimationLooping() { return lastAnimationLooping; }
    public Color getLastRenderColor() { return lastColor; }

    private static class_2960 require(class_2960 id, String what) {
        if (id == null) throw new IllegalStateException("GeoModel returned no " + what + " resource");
        return id;
    }

    private JsonObject loadJson(class_2960 id) {
        try {
            JsonElement root = JsonParser.parseString(new String(load(id), StandardCharsets.UTF_8));
            if (!root.isJsonObject()) throw new IllegalStateException("resource " + id + " is not a JSON object");
            return root.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new IllegalStateException("resource " + id + " is not valid JSON: " + e.getMessage(), e);
        }
    }

    /** Reads assets/<namespace>/<path> from the classpath. */
    private byte[] load(class_2960 id) {
        // Only the classpath is searched, so resource packs cannot replace these files the way
        // they can through Minecraft's resource manager in GeckoLib.
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        ClassLoader[] loaders = {Thread.currentThread().getContextClassLoader(),
                getClass().getClassLoader(), GeoBlockRenderer.class.getClassLoader()};
        for (ClassLoader loader : loaders) {
            if (loader == null) continue;
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in != null) return in.readAllBytes();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read resource " + id + " (" + path + ")", e);
            }
        }
        throw new IllegalStateException("missing resource " + id + " (" + path + ")");
    }
}
