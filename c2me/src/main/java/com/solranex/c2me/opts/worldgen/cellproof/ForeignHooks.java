package com.solranex.c2me.opts.worldgen.cellproof;

import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Checks whether any OTHER mod's mixin touches the hooked classes:
 *  - any foreign method merged into the aquifer, the material rule list or the ore veinifier;
 *  - a foreign mixin in NoiseChunk that overwrites or injects into one of the skipped methods.
 * Returns null when the environment looks unmodified, otherwise the first offending mixin as the
 * (loggable) reason the switchboard stays off.
 */
final class ForeignHooks {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String[] WHOLE_CLASSES = {
            "net.minecraft.world.level.levelgen.Aquifer$NoiseBasedAquifer",
            "net.minecraft.world.level.levelgen.material.MaterialRuleList",
            "net.minecraft.world.level.levelgen.OreVeinifier",
    };

    private static final String NOISE_CHUNK = "net.minecraft.world.level.levelgen.NoiseChunk";

    /**
     * NoiseChunk methods that no foreign mixin may overwrite or hook, each under its deobfuscated
     * and its SRG name.
     */
    private static final Set<String> SKIPPED = Set.of("getInterpolatedState",
            "m_209247_",
            "updateForY",
            "m_209191_",
            "updateForX",
            "m_209230_",
            "updateForZ",
            "m_209241_");

    /**
     * The first foreign mixin found on the checked classes, or null when the environment is
     * unmodified. A failed check returns a reason too.
     */
    static String find() {
        try {
            for (final String name : WHOLE_CLASSES) {
                // Class.forName initializes the class; a missing class throws and lands in the
                // catch below, which keeps the proofs off.
                for (final Method m : Class.forName(name).getDeclaredMethods()) {
                    final MixinMerged merged = m.getAnnotation(MixinMerged.class);
                    // Only mixins outside this mod's package count as foreign; any merged method
                    // in these classes blocks.
                    if (merged != null && !isOwn(merged.mixin())) {
                        // name the mixin (the actionable bit), locate the class (context)
                        return merged.mixin() + " is merged into " + name.substring(name.lastIndexOf('.') + 1);
                    }
                }
            }
            final Class<?> noiseChunk = Class.forName(NOISE_CHUNK);
            final Map<String, String> hookOf = new HashMap<>();
            for (final Method m : noiseChunk.getDeclaredMethods()) {
                final MixinMerged merged = m.getAnnotation(MixinMerged.class);
                // Methods without MixinMerged are NoiseChunk's own, and this mod's mixins are
                // expected.
                if (merged == null || isOwn(merged.mixin())) continue;
                // A foreign merged method whose name matches a skipped method counts as an
                // overwrite.
                if (SKIPPED.contains(m.getName())) {
                    return merged.mixin() + " overwrites NoiseChunk." + m.getName();
                }
                // Memoized per mixin class, since one mixin can merge many methods into NoiseChunk
                // and each read parses its class file.
                final String hook = hookOf.computeIfAbsent(merged.mixin(), mixin -> skippedHook(mixin, noiseChunk.getClassLoader()));
                // An empty string means the mixin hooks nothing skipped; any other text is a
                // selector or a reason it couldn't be read.
                if (!hook.isEmpty()) {
                    return merged.mixin() + " hooks NoiseChunk." + hook;
                }
            }
            return null;
        } catch (final Throwable t) {
            // A failed check is never silent: say so and stay off
            LOGGER.warn("[C2ME cell-proof] could not check other mods' mixins ({}); the cell proofs stay off", t.toString());
            // A non-null string keeps the switchboard off, so a failed check behaves like a
            // foreign mixin found.
            return "check failed: " + t;
        }
    }

    private static boolean isOwn(final String mixinClassName) {
        // Prefix match on the package: any class under com.solranex.c2me. is treated as this mod's
        // own.
        return mixinClassName.startsWith("com.solranex.c2me.");
    }

    /**
     * The selector of a skipped method the given mixin class injects into, empty when it hooks
     * none. Reads the mixin's own visible and invisible injector annotations; an unreadable class
     * yields a non-empty reason.
     */
    private static String skippedHook(final String mixinClassName, final ClassLoader loader) {
        final ClassNode node = new ClassNode();
        // Reads the raw class bytes through the loader rather than loading the class, so the mixin
        // class is never initialized.
        try (final InputStream in = loader.getResourceAsStream(mixinClassName.replace('.', '/') + ".class")) {
            if (in == null) return "(mixin class not found)"; // unresolvable claim => not safe
            // SKIP_CODE leaves out method bodies; only annotations are needed here.
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
        } catch (final Throwable t) {
            return "(mixin class unreadable: " + t + ")";
        }
        if (node.methods == null) return "";
        for (final MethodNode m : node.methods) {
            String a = targetOf(m.visibleAnnotations);
            if (a != null) return a;
            a = targetOf(m.invisibleAnnotations);
            if (a != null) return a;
        }
        return "";
    }

    /** Returns the method selector of an injector that hooks a skipped method, or null when none does. */
    private static String targetOf(final List<AnnotationNode> annotations) {
        if (annotations == null) return null;
        for (final AnnotationNode a : annotations) {
            if (!a.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/") && !a.desc.startsWith("Lcom/llamalad7/mixinextras/injector/"))
                continue;
            if (a.values == null) continue;
            // ASM stores annotation values as a flat name, value, name, value list, hence the
            // stride of 2.
            for (int i = 0; i + 1 < a.values.size(); i += 2) {
                if (!"method".equals(a.values.get(i))) continue;
                final Object v = a.values.get(i + 1);
                // An injector's method attribute may be a single string or an array, which ASM
                // gives as a List.
                if (v instanceof List<?> list) {
                    for (final Object o : list) {
                        if (o instanceof String s && mentionsSkipped(s)) return s;
                    }
                } else if (v instanceof String s && mentionsSkipped(s)) {
                    return s;
                }
            }
        }
        return null;
    }

    /** Over-matches on purpose: a hit flags the class, which only ever disables the feature. */
    private static boolean mentionsSkipped(final String methodSelector) {
        // A wildcard selector counts as a hit even if it would miss every skipped method, because
        // a false hit only keeps the proofs off.
        if (methodSelector.contains("*")) return true; // wildcard hooks could catch anything
        for (final String name : SKIPPED) {
            // the name alone or with a descriptor, also after an owner ('.') or a type (';')
            if (methodSelector.equals(name)
                    || methodSelector.startsWith(name + "(")
                    || methodSelector.contains(";" + name + "(")
                    || methodSelector.endsWith(";" + name)
                    || methodSelector.endsWith("." + name)
                    || methodSelector.contains("." + name + "(")) return true;
        }
        return false;
    }

    private ForeignHooks() {
    }
}
