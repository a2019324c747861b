package com.solranex.c2me.base.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solranex.c2me.base.C2MEBaseMod;
import com.solranex.c2me.base.common.ModuleMixinPlugin;
import com.solranex.c2me.base.common.TestHost;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** c2me.toml: written with every module's options, user values kept and read back, switches turning modules off. */
class ConfigFileTest {

    @TempDir
    Path gameDir;

    private Path toml;

    @BeforeEach
    void pointFmlAtTempDir() {
        FMLPaths.loadAbsolutePaths(gameDir);
        toml = FMLPaths.CONFIGDIR.get().resolve("c2me.toml");
    }

    @AfterEach
    void reset() {
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        LoadingModList.of(List.of());
        System.clearProperty("com.solranex.c2me.base.config.ignoreIncompatibility");
        System.clearProperty("c2me.test.legacy");
    }

    // The module Config classes read c2me.toml once, when they initialise, and other tests of this JVM may have
    // initialised them already: the mod's classes are loaded afresh for this test, after the user's file is written.
    @Test
    void flushListsEveryModulesOptionsKeepsUserValuesAndConfigReadsThem() throws Exception {
        Files.writeString(toml, "[vanillaWorldGenOptimizations]\ncellProofs = false\n"
                + "[uncappedViewDistance]\nmaxViewDistance = 96\n");
        FMLEnvironment.dist = Dist.CLIENT; // the client-only module's entry point is loaded on the client only
        final ClassLoader mod = new TestHost.ModLoader();

        final Method flush = mod.loadClass("com.solranex.c2me.base.C2MEBaseMod").getMethod("flushConfig");
        flush.invoke(null);

        final String written = Files.readString(toml);
        final var file = new com.electronwill.nightconfig.toml.TomlParser().parse(written);
        for (String key : List.of("vanillaWorldGenOptimizations.reuseDensityFunctions",
                "vanillaWorldGenOptimizations.surfaceFastPath", "noTickViewDistance.enabled",
                "threadedWorldGen.enabled", "ioSystem.async")) {
            assertEquals(Boolean.TRUE, file.get(key), key);
            assertTrue(file.getComment(key).contains("(default: true)"), key);
        }
        assertEquals(Boolean.FALSE, file.get("vanillaWorldGenOptimizations.cellProofs"));
        assertEquals(96, (Integer) file.get("uncappedViewDistance.maxViewDistance"));

        final Class<?> worldgen = mod.loadClass("com.solranex.c2me.opts.worldgen.vanilla.common.Config");
        assertFalse(worldgen.getField("cellProofs").getBoolean(null));
        assertTrue(worldgen.getField("surfaceFastPath").getBoolean(null));
        assertEquals(96, mod.loadClass("com.solranex.c2me.client.uncapvd.common.Config").getField("maxViewDistance").getInt(null));

        flush.invoke(null); // nothing missing any more: the file stays as it is
        assertEquals(written, Files.readString(toml));
    }

    @Test
    void flushLeavesAnUnparsableFileAlone() throws Exception {
        Files.writeString(toml, "threadedWorldGen.enabled = [\n");
        ConfigSystem.register("test.missing", true, "an option the file lacks");
        ConfigSystem.flushConfig();
        assertEquals("threadedWorldGen.enabled = [\n", Files.readString(toml));
    }

    @Test
    void switchSetFalseInTomlDisablesItsModule() throws Exception {
        final String mixin = "com.solranex.c2me.threading.worldgen.mixin.lanes.MixinChunkGeneratorFeatureLanes";
        Files.writeString(toml, "[threadedWorldGen]\nenabled = false\n");
        final ModuleMixinPlugin off = new ModuleMixinPlugin();
        off.onLoad("com.solranex.c2me.threading.worldgen.mixin");
        assertFalse(off.shouldApplyMixin("net.minecraft.world.level.chunk.ChunkGenerator", mixin));
        assertEquals(false, EarlyConfig.modules().get("threading.worldgen"));

        Files.writeString(toml, "[threadedWorldGen]\nenabled = true\n");
        final ModuleMixinPlugin on = new ModuleMixinPlugin();
        on.onLoad("com.solranex.c2me.threading.worldgen.mixin");
        assertTrue(on.shouldApplyMixin("net.minecraft.world.level.chunk.ChunkGenerator", mixin));
        assertEquals(true, EarlyConfig.modules().get("threading.worldgen"));
    }

    @Test
    void offReasonOrder_incompatibleModThenLegacyPropertyThenToml() throws Exception {
        Files.writeString(toml, "[test]\nfeature = false\n");
        assertTrue(EarlyConfig.offReason(null, "test.feature").contains("test.feature = false"));

        System.setProperty("c2me.test.legacy", "true"); // a legacy property that is set decides over the file
        assertNull(EarlyConfig.offReason("c2me.test.legacy", "test.feature"));
        System.setProperty("c2me.test.legacy", "false");
        assertTrue(EarlyConfig.offReason("c2me.test.legacy", "test.feature").contains("c2me.test.legacy"));

        LoadingModList.of(List.of(new ModFileInfo(List.of(new ModInfo("radon", new DefaultArtifactVersion("1"), List.of())))));
        System.setProperty("c2me.test.legacy", "true");
        assertTrue(EarlyConfig.offReason("c2me.test.legacy", "test.feature", "radon").contains("radon"));
        System.setProperty("com.solranex.c2me.base.config.ignoreIncompatibility", "true");
        assertNull(EarlyConfig.offReason("c2me.test.legacy", "test.feature", "radon"));
    }
}
