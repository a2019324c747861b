package com.solranex.c2me.base.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * In the game, Mixin finds a member by the name an annotation gives, looked up in the config's refmap first. Every
 * remapped name of a listed mixin that points into Minecraft must be an SRG name or have its refmap row; shadowed and
 * overwritten members, which a refmap does not cover, must carry their SRG names.
 */
class RefmapTest {

    /**
     * Constructors, static initialisers and the Object methods keep their names in every mapping,
     * so they pass both checks.
     */
    private static final Set<String> NOT_OBFUSCATED = Set.of("<init>", "<clinit>", "hashCode", "equals", "toString");

    @Test
    void everyRemappedMinecraftNameIsSrgOrInTheRefmap() throws Exception {
        final Path classes = Path.of(ModuleMixinPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        final List<String> unmapped = new ArrayList<>();
        int checked = 0;
        try (Stream<Path> files = Files.list(classes)) {
            // Files.list sees only the top level of the output, and sorting keeps the order of
            // reported names stable from run to run.
            for (Path file : files.filter(p -> p.toString().endsWith(".mixins.json")).sorted().toList()) {
                final JsonObject config = read(file);
                final JsonElement refmapName = config.get("refmap");
                // A missing refmap key or file gives empty mappings, so every non-SRG name in that
                // config is then reported.
                final JsonObject refmap = refmapName == null || !Files.exists(classes.resolve(refmapName.getAsString()))
                        ? new JsonObject() : read(classes.resolve(refmapName.getAsString())).getAsJsonObject("mappings");
                for (String side : new String[]{"mixins", "client", "server"}) {
                    if (config.get(side) == null) continue;
                    for (JsonElement mixin : config.getAsJsonArray(side)) {
                        // Refmap rows are keyed by the mixin's internal name, which also locates
                        // its class file; e.g. package a.b and entry c.MixinX give a/b/c/MixinX.
                        final String name = (config.get("package").getAsString() + "." + mixin.getAsString()).replace('.', '/');
                        final JsonObject rows = refmap.has(name) ? refmap.getAsJsonObject(name) : new JsonObject();
                        checked += check(classes.resolve(name + ".class"), rows, unmapped);
                    }
                }
            }
        }
        // Guards against a scan that found no classes, which would leave unmapped empty and pass.
        assertFalse(checked < 100, "only " + checked + " names checked");
        assertEquals(List.of(), unmapped);
    }

    /** Checks one mixin class's names; returns how many it checked. */
    private static int check(Path classFile, JsonObject rows, List<String> unmapped) throws Exception {
        final ClassNode node = new ClassNode();
        try (InputStream in = Files.newInputStream(classFile)) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        // Visible and invisible lists are merged so the annotation is found whatever its
        // retention; a listed class without @Mixin throws here.
        final AnnotationNode mixin = annotations(node.visibleAnnotations, node.invisibleAnnotations).stream()
                .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
        // An explicit remap = false on @Mixin exempts the whole class; value() returns null when
        // remap is left at its default, so only a written false skips the class.
        if (Boolean.FALSE.equals(value(mixin, "remap"))) return 0;
        final List<String> targets = new ArrayList<>();
        // value holds class literals as ASM Types, while targets holds dotted names, which are
        // turned into the same internal form.
        for (Object t : list(value(mixin, "value"))) targets.add(((Type) t).getInternalName());
        for (Object t : list(value(mixin, "targets"))) targets.add(((String) t).replace('.', '/'));
        // Direct names are checked only for mixins with a Minecraft target; @At targets are still
        // checked in either case because they carry their own owner.
        final boolean intoGame = targets.stream().anyMatch(t -> t.startsWith("net/minecraft/"));
        final Checker checker = new Checker(node.name, intoGame, rows, unmapped);
        for (MethodNode m : node.methods) {
            for (AnnotationNode a : annotations(m.visibleAnnotations, m.invisibleAnnotations)) checker.member(a, m.name);
        }
        for (FieldNode f : node.fields) {
            for (AnnotationNode a : annotations(f.visibleAnnotations, f.invisibleAnnotations)) checker.member(a, f.name);
        }
        return checker.checked;
    }

    private static final class Checker {
        private final String mixin;
        private final boolean intoGame;
        private final JsonObject rows;
        private final List<String> unmapped;
        /**
         * Names checked so far; check returns it to the running total.
         */
        int checked;

        Checker(String mixin, boolean intoGame, JsonObject rows, List<String> unmapped) {
            this.mixin = mixin;
            this.intoGame = intoGame;
            this.rows = rows;
            this.unmapped = unmapped;
        }

        void member(AnnotationNode a, String memberName) {
            if (Boolean.FALSE.equals(value(a, "remap"))) return;
            // Takes the annotation's simple name from its descriptor, e.g.
            // Lorg/spongepowered/asm/mixin/Shadow; gives Shadow.
            final String type = a.desc.substring(a.desc.lastIndexOf('/') + 1, a.desc.length() - 1);
            if (type.equals("Shadow") || type.equals("Overwrite")) {
                final Object prefix = value(a, "prefix");
                // Strips the prefix, shadow$ unless one is given, up to the first $, so shadow$foo
                // is checked as foo.
                final String name = memberName.startsWith(prefix == null ? "shadow$" : (String) prefix)
                        ? memberName.substring(memberName.indexOf('$') + 1) : memberName;
                // Shadowed and overwritten names are never looked up in the refmap.
                if (intoGame) srgOnly(name);
            } else if (type.equals("Accessor") || type.equals("Invoker")) {
                // An accessor or invoker is checked by the name in its value when one is given,
                // otherwise by the method's own name.
                if (intoGame) name(value(a, "value") instanceof String s ? s : memberName);
            } else {
                // Any other annotation, such as an injector, names its targets in method; its
                // nested @At targets are checked after these.
                for (Object method : list(value(a, "method"))) if (intoGame) name((String) method);
                nested(a);
            }
        }

        /** {@code @At} targets name their own owner; a nested annotation inherits remap = false. */
        private void nested(AnnotationNode a) {
            if (a.values == null) return;
            // values alternate name and value, so every second entry is a value, which may be a
            // single item or a list.
            for (int i = 0; i < a.values.size(); i += 2) {
                for (Object v : a.values.get(i + 1) instanceof List<?> l ? l : List.of(a.values.get(i + 1))) {
                    // Skipping a nested annotation with remap = false also skips everything nested
                    // under it.
                    if (!(v instanceof AnnotationNode at) || Boolean.FALSE.equals(value(at, "remap"))) continue;
                    final Object target = value(at, "target");
                    // Only a target with an owner in net/minecraft and a ; before the member is
                    // checked.
                    if (target instanceof String s && s.startsWith("Lnet/minecraft/") && s.contains(";")) name(s);
                    nested(at);
                }
            }
        }

        private void name(String written) {
            checked++;
            final String member = written.substring(written.indexOf(';') + 1).split("[(:]")[0];
            // The refmap lookup uses the full written string, owner and descriptor included.
            if (!isSrg(member) && !NOT_OBFUSCATED.contains(member) && !rows.has(written)) unmapped.add(mixin + ": " + written);
        }

        private void srgOnly(String name) {
            checked++;
            if (!isSrg(name) && !NOT_OBFUSCATED.contains(name)) unmapped.add(mixin + ": shadow " + name);
        }

        private static boolean isSrg(String name) {
            // Matches SRG method and field names such as m_5_ or f_5_.
            return name.matches("[mf]_\\d+_");
        }
    }

    private static JsonObject read(Path file) throws Exception {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    @SafeVarargs
    private static List<AnnotationNode> annotations(List<AnnotationNode>... lists) {
        final List<AnnotationNode> out = new ArrayList<>();
        // ASM leaves an annotation list null when there are none, so null lists are skipped.
        for (List<AnnotationNode> l : lists) if (l != null) out.addAll(l);
        return out;
    }

    private static Object value(AnnotationNode a, String key) {
        // Keys sit at even indexes with their values after them; an absent key returns null, which
        // is how a default value appears.
        if (a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    private static List<?> list(Object value) {
        // Wraps a single value in a list, so callers can loop over either form.
        return value == null ? List.of() : value instanceof List<?> l ? l : List.of(value);
    }
}
