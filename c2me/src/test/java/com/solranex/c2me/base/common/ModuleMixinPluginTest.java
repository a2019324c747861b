/*
 * Builds a ModuleMixinPlugin for one mixin package and asks it about mixins under that package,
 * with the -D switches set before onLoad. A module switch is keyed the way EarlyConfig names the
 * module, here opts.allocs for com.solranex.c2me.opts.allocs.mixin. A mixin switch is keyed by the
 * mixin's simple class name. Each test builds a fresh plugin after setting its properties.
 */
package com.solranex.c2me.base.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solranex.c2me.base.common.config.EarlyConfig;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ModuleMixinPlugin's per-module and per-mixin rules, set by -D properties. */
class ModuleMixinPluginTest {

    private static final String ALLOCS = "com.solranex.c2me.opts.allocs.mixin";
    private static final String DEADLOCK = "com.solranex.c2me.fixes.general.deadlock.mixin";

    @TempDir
    Path gameDir;

    @BeforeEach
    void pointFmlAtTempDir() {
        FMLPaths.loadAbsolutePaths(gameDir);
    }

    @AfterEach
    void clearProperties() {
        // Each switch a test may set is cleared so none carries into the next test.
        System.clearProperty("c2me.disableModule.opts.allocs");
        System.clearProperty("c2me.disableMixin.MixinIdentifier");
        System.clearProperty("c2me.debug.mixinProbes");
    }

    /**
     * Builds a fresh plugin per call, with onLoad running after the properties are set, so a
     * switch set later is seen only by a plugin loaded later.
     */
    private static ModuleMixinPlugin load(String mixinPackage) {
        final ModuleMixinPlugin plugin = new ModuleMixinPlugin();
        plugin.onLoad(mixinPackage);
        return plugin;
    }

    @Test
    void disableModuleTurnsOffEveryMixinOfTheModule() {
        System.setProperty("c2me.disableModule.opts.allocs", "true");
        final ModuleMixinPlugin plugin = load(ALLOCS);
        assertFalse(plugin.shouldApplyMixin("net.minecraft.resources.ResourceLocation", ALLOCS + ".MixinIdentifier"));
        assertFalse(plugin.shouldApplyMixin("net.minecraft.world.level.levelgen.NoiseChunk",
                ALLOCS + ".celldriver.MixinNoiseChunkCellDriver"));
        // EarlyConfig reports the module under the same key the property uses.
        assertEquals(false, EarlyConfig.modules().get("opts.allocs"));
    }

    @Test
    void disableMixinTurnsOffOnlyThatMixin() {
        System.setProperty("c2me.disableMixin.MixinIdentifier", "true");
        final ModuleMixinPlugin plugin = load(ALLOCS);
        // Only MixinIdentifier goes off; its sibling in the celldriver subpackage stays on, and
        // the module as a whole is still reported as on.
        assertFalse(plugin.shouldApplyMixin("net.minecraft.resources.ResourceLocation", ALLOCS + ".MixinIdentifier"));
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.level.levelgen.NoiseChunk",
                ALLOCS + ".celldriver.MixinNoiseChunkCellDriver"));
        assertEquals(true, EarlyConfig.modules().get("opts.allocs"));
    }

    @Test
    void probeMixinsApplyOnlyWithMixinProbesOn() {
        final String probe = DEADLOCK + ".MixinChunkMapPromotionTailProbe";
        final String plain = DEADLOCK + ".MixinLevelChunk";
        // Without the probes switch the probe mixin is off, while a plain mixin in the same
        // package applies.
        assertFalse(load(DEADLOCK).shouldApplyMixin("net.minecraft.server.level.ChunkMap", probe));
        assertTrue(load(DEADLOCK).shouldApplyMixin("net.minecraft.world.level.chunk.LevelChunk", plain));
        System.setProperty("c2me.debug.mixinProbes", "true");
        // Turning the switch on needs a new plugin load, which is why load is called again here.
        assertTrue(load(DEADLOCK).shouldApplyMixin("net.minecraft.server.level.ChunkMap", probe));
    }
}
