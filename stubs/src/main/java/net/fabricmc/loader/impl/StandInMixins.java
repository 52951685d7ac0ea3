// Stand-in for the Mixin runtime, limited to what a mod config here asks: @Inject at HEAD, cancellable. The host's
// own classes call runHeadInjectors at the start of a target method; no bytecode is rewritten. The @Mixin target is
// read from the class file with ASM (the annotation is not kept at run time).
package net.fabricmc.loader.impl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class StandInMixins {
    private record Injector(Object mixin, Method handler) {}

    /** "target class name#method name" to its HEAD injectors. */
    private static final Map<String, List<Injector>> HEAD = new HashMap<>();

    private StandInMixins() {}

    static void applyConfig(String configName, ClassLoader loader, boolean client) throws Exception {
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(configName)) {
            if (in == null) throw new IllegalStateException("Mixin config " + configName + " not found");
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        for (String list : client ? new String[]{"mixins", "client"} : new String[]{"mixins", "server"}) {
            if (!config.has(list)) continue;
            for (JsonElement e : config.getAsJsonArray(list)) apply(pkg + "." + e.getAsString(), loader);
        }
    }

    private static void apply(String mixinName, ClassLoader loader) throws Exception {
        List<String> targets = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(mixinName.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            List<AnnotationNode> annotations = new ArrayList<>();
            if (node.invisibleAnnotations != null) annotations.addAll(node.invisibleAnnotations);
            if (node.visibleAnnotations != null) annotations.addAll(node.visibleAnnotations);
            for (AnnotationNode a : annotations) {
                // Only the class literals in @Mixin's value count as targets here; names given as
                // strings in its targets attribute, which Mixin also accepts, are skipped.
                if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null) continue;
                for (int i = 0; i < a.values.size(); i += 2) {
                    if (!"value".equals(a.values.get(i))) continue;
                    for (Object t : (List<?>) a.values.get(i + 1)) targets.add(((Type) t).getClassName());
                }
            }
        }
        // The mixin class is loaded and instantiated here as an ordinary object, and its handlers
        // run on that instance; Mixin instead merges handlers into the target class.
        Class<?> mixinClass = Class.forName(mixinName, true, loader);
        var ctor = mixinClass.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object mixin = ctor.newInstance();
        for (Method m : mixinClass.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            if (inject == null) continue;
            for (var at : inject.at()) {
                if (!at.value().equals("HEAD")) throw new IllegalStateException("Only HEAD injections are supported: " + m);
            }
            m.setAccessible(true);
            for (String target : targets) {
                for (String method : inject.method()) {
                    HEAD.computeIfAbsent(target + "#" + method, k -> new ArrayList<>()).add(new Injector(mixin, m));
                }
            }
        }
    }

    /** Runs every HEAD injector of target#method with the call's arguments; true when one cancelled the call. */
    public static boolean runHeadInjectors(Class<?> target, String method, Object self, Object... args) {
        List<Injector> injectors = HEAD.get(target.getName() + "#" + method);
        if (injectors == null) return false;
        // The CallbackInfo is always cancellable here, whatever @Inject's cancellable attribute
        // says, so a cancel that Mixin would reject still stops the call.
        CallbackInfo ci = new CallbackInfo(method, true);
        for (Injector injector : injectors) {
            Object[] callArgs = new Object[args.length + 1];
            System.arraycopy(args, 0, callArgs, 0, args.length);
            callArgs[args.length] = ci;
            try {
                injector.handler().invoke(injector.mixin(), callArgs);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin handler " + injector.handler() + " failed", e.getCause() != null ? e.getCause() : e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }
}
