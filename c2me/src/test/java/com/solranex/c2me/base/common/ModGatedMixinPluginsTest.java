/*
 * Drives each mod-gated mixin-config plugin the way Mixin would. A JSON config is read off the
 * classpath, the plugin it names is built and loaded with the config's package, and
 * shouldApplyMixin is asked about the config's first mixin. Each test sets a mod list through
 * installed, sometimes a system property, and checks the answer, in some cases also what
 * EarlyConfig.modules() reports for the module. The mod list, the Starlight and Lithium-family
 * detection fields and the two properties are shared static state, so setup clears the detection
 * fields and teardown puts all of it back.
 */
package com.solranex.c2me.base.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solranex.c2me.base.TheMixinPlugin;
import com.solranex.c2me.base.common.config.EarlyConfig;
import com.solranex.c2me.opts.allocs.AllocsMixinPlugin;
import com.solranex.c2me.opts.worldgen.vanilla.MixinPlugin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/** Mixin-config plugins deciding by the installed mods, loaded from their config JSON as Mixin does. */
class ModGatedMixinPluginsTest {

    /**
     * Property names the tests set to "true" to override a mod-based decision; teardown clears
     * both so one test's setting never reaches the next.
     */
    private static final String IGNORE = "com.solranex.c2me.base.config.ignoreIncompatibility";
    private static final String KEEP_LIGHTING = "c2me.keepThreadedLightingWithStarlight";
    /**
     * Mixin package of the vanilla worldgen plugin with a trailing dot, so a mixin's full name is
     * this plus its subpackage and class.
     */
    private static final String VANILLA = "com.solranex.c2me.opts.worldgen.vanilla.mixin.";

    @TempDir
    Path gameDir;

    /**
     * Values taken out of the shared static fields in setup and handed back in teardown; Object is
     * enough because only the restore uses them.
     */
    private Object savedModList;
    private Object savedStarlight;
    private Object savedLithium;

    /**
     * Points FML's paths at the per-test temp directory, saves the mod list, and clears the
     * Starlight and Lithium-family detection fields so no value from an earlier test decides this
     * one.
     */
    @BeforeEach
    void saveHostState() throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        savedModList = LoadingModList.get();
        savedStarlight = TestHost.swapStatic(StarlightCompat.class, "standaloneStarlight", null);
        savedLithium = TestHost.swapStatic(LithiumFamily.class, "detected", null);
    }

    @AfterEach
    void restoreHostState() throws Exception {
        // The mod list goes back through its INSTANCE field because installed() and the compat
        // test replace it or set it to null.
        TestHost.swapStatic(LoadingModList.class, "INSTANCE", savedModList);
        TestHost.swapStatic(StarlightCompat.class, "standaloneStarlight", savedStarlight);
        TestHost.swapStatic(LithiumFamily.class, "detected", savedLithium);
        for (String p : List.of(IGNORE, KEEP_LIGHTING)) System.clearProperty(p);
    }

    /**
     * Stands up a mod list of one mod file holding one mod per id, each at version 1 with no
     * dependencies; the tests treat each call as the whole installed set, so installed("a") after
     * installed("a", "b") leaves b out.
     */
    private static void installed(String... modIds) {
        LoadingModList.of(List.of(new ModFileInfo(Arrays.stream(modIds).map(id -> new ModInfo(id, new DefaultArtifactVersion("1"), List.of())).toList())));
    }

    /**
     * Returns capture group 1 of the first match of regex in text, failing the test with the regex
     * as message when nothing matches; taking the first match is why only the first entry of the
     * mixins array is read.
     */
    private static String json(String text, String regex) {
        final Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex);
        return m.group(1);
    }

    /** Mixin's part: the config names the plugin and package; the plugin decides the config's first mixin. */
    private static boolean appliesFirstMixinOf(String config, String target) throws Exception {
        final String text;
        // The config is a classpath resource at the root, under the same file name as the mixin
        // JSON.
        try (InputStream in = ModGatedMixinPluginsTest.class.getResourceAsStream("/" + config)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        final String pkg = json(text, "\"package\"\\s*:\\s*\"([^\"]+)\"");
        final IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(json(text, "\"plugin\"\\s*:\\s*\"([^\"]+)\""))
                .getConstructor().newInstance();
        plugin.onLoad(pkg);
        // The mixin's full class name is the package plus the entry, e.g. package a.b and entry X
        // give a.b.X; only the common mixins array is read, not client or server.
        return plugin.shouldApplyMixin(target, pkg + "." + json(text, "\"mixins\"\\s*:\\s*\\[\\s*\"([^\"]+)\""));
    }

    @Test
    void compatPluginsApplyOnlyWhenTheirModIsInstalled() throws Exception {
        // Each row holds the config file, the mod id that gates it, and a target class its first
        // mixin is asked about.
        final String[][] compat = {
                {"c2me.compat.chunky.mixins.json", "chunky", "org.popcraft.chunky.Chunky"},
                {"c2me.compat.lootr.mixins.json", "lootr", "noobanidus.mods.lootr.block.entities.TileTicker"},
                {"c2me.compat.lostcities.mixins.json", "lostcities", "mcjty.lostcities.worldgen.GlobalTodo"},
                {"c2me.compat.twilightforest.mixins.json", "twilightforest", "twilightforest.world.components.TFCavesCarver"},
        };
        for (String[] c : compat) {
            // With only the gating mod installed, the first mixin must apply.
            installed(c[1]);
            assertTrue(appliesFirstMixinOf(c[0], c[2]), c[0] + " with " + c[1]);
            // The three other compat mod ids are installed but not this one, so a plugin that
            // answered yes for any compat mod would fail here.
            installed(Arrays.stream(new String[]{"chunky", "lootr", "lostcities", "twilightforest"})
                    .filter(id -> !id.equals(c[1])).toArray(String[]::new));
            assertFalse(appliesFirstMixinOf(c[0], c[2]), c[0] + " without " + c[1]);
            // With the list set to null the answer must be false rather than an exception, since
            // plugins can be asked before a mod list exists.
            TestHost.swapStatic(LoadingModList.class, "INSTANCE", null); // the mod list cannot be read yet
            assertFalse(appliesFirstMixinOf(c[0], c[2]), c[0] + " without a mod list");
        }
    }

    @Test
    void threadedLightingRetiresForEmbeddedStarlightUnlessKept() throws Exception {
        final String config = "c2me.threading.lighting.mixins.json";
        final String target = "net.minecraft.server.level.ThreadedLevelLightEngine";
        // With only c2meforge installed, the case the test name calls embedded Starlight, the
        // threaded lighting mixin must stay off and EarlyConfig must report the module as off.
        installed("c2meforge");
        assertFalse(appliesFirstMixinOf(config, target));
        assertEquals(false, EarlyConfig.modules().get("threading.lighting")); // what /c2me status shows
        // KEEP_LIGHTING set to true overrides the retirement while the mod list stays the same.
        System.setProperty(KEEP_LIGHTING, "true");
        assertTrue(appliesFirstMixinOf(config, target));
        // The property is cleared before the next step, so the last answer rests on the mod list
        // alone.
        System.clearProperty(KEEP_LIGHTING);
        installed("c2meforge", "starlight"); // standalone Starlight: the embedded copy is off, threading stays
        TestHost.swapStatic(StarlightCompat.class, "standaloneStarlight", null); // looked up once per game start
        assertTrue(appliesFirstMixinOf(config, target));
    }

    @Test
    void notickvdOffWithValkyrienSkiesUnlessIncompatibilityIgnored() throws Exception {
        final String config = "c2me.notickvd.mixins.json";
        // The mod list stays the same throughout, so only IGNORE changes the second answer, both
        // from the plugin and in EarlyConfig.
        installed("valkyrienskies");
        assertFalse(appliesFirstMixinOf(config, "net.minecraft.server.players.PlayerList"));
        assertEquals(false, EarlyConfig.modules().get("notickvd"));
        System.setProperty(IGNORE, "true");
        assertTrue(appliesFirstMixinOf(config, "net.minecraft.server.players.PlayerList"));
        assertEquals(true, EarlyConfig.modules().get("notickvd"));
    }

    @Test
    void vanillaPluginDropsAquiferAndEndCacheByModsAndSwitches() throws Exception {
        final MixinPlugin plugin = new MixinPlugin();
        // onLoad gets the package without VANILLA's trailing dot, in the form a config's package
        // field has.
        plugin.onLoad(VANILLA.substring(0, VANILLA.length() - 1));
        final String aquifer = VANILLA + "aquifer.MixinAquiferSamplerImpl";
        final String end = VANILLA + "the_end_biome_cache.MixinTheEndBiomeSource";
        final String other = VANILLA + "delta_feature.MixinDeltaFeature";
        // With only c2meforge installed, the aquifer and End biome cache mixins both apply.
        installed("c2meforge");
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.level.levelgen.Aquifer$NoiseBasedAquifer", aquifer));
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.level.biome.TheEndBiomeSource", end));

        // The same plugin instance, loaded once, must change its answers after the mod list
        // changes, so the mods are read when shouldApplyMixin is asked, not only at onLoad.
        installed("cavetweaks", "biolith");
        assertFalse(plugin.shouldApplyMixin("net.minecraft.world.level.levelgen.Aquifer$NoiseBasedAquifer", aquifer));
        assertFalse(plugin.shouldApplyMixin("net.minecraft.world.level.biome.TheEndBiomeSource", end));
        // The delta feature mixin still applies, so these mods drop single mixins rather than the
        // whole config.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.level.levelgen.feature.DeltaFeature", other));
    }

    @Test
    void lithiumFamilyFirstMatchInItsOrderDecidesTheOverlappingMixins() throws Exception {
        // Two plugins from different configs each decide one of the mixins that overlap with the
        // Lithium family.
        final TheMixinPlugin base = new TheMixinPlugin();
        base.onLoad("com.solranex.c2me.base.mixin");
        final AllocsMixinPlugin allocs = new AllocsMixinPlugin();
        allocs.onLoad("com.solranex.c2me.opts.allocs.mixin");
        final String priority = "com.solranex.c2me.base.mixin.priority.MixinServerChunkManager";
        final String nbt = "com.solranex.c2me.opts.allocs.mixin.MixinNbtCompound";

        installed("c2meforge");
        assertTrue(base.shouldApplyMixin("net.minecraft.server.level.ServerChunkCache", priority));
        assertTrue(allocs.shouldApplyMixin("net.minecraft.nbt.CompoundTag", nbt));

        // Cleared again, as setup does, so the value from the first pass is not carried into
        // detected() for the new mod list.
        TestHost.swapStatic(LithiumFamily.class, "detected", null);
        installed("lithium", "radon", "radium");
        // With lithium, radon and radium all installed, detected() names radium even though
        // lithium comes first in the list, so the family's own order, not the install order, picks
        // the match.
        assertEquals("radium", LithiumFamily.detected());
        assertFalse(base.shouldApplyMixin("net.minecraft.server.level.ServerChunkCache", priority));
        assertFalse(allocs.shouldApplyMixin("net.minecraft.nbt.CompoundTag", nbt));
    }
}
