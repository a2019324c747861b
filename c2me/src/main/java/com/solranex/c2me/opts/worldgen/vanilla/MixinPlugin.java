/*
 * Decides at mixin-load time whether each of this module's mixins is applied. The parent plugin's
 * decision comes first. Aquifer mixins are further gated by config and one incompatible mod id.
 * End biome cache mixins are gated by config and then by the presence of any mod listed in
 * END_BIOME_SOURCE_MODS. All other mixins apply whenever the parent allows them.
 */
package com.solranex.c2me.opts.worldgen.vanilla;

import com.solranex.c2me.base.common.ModuleMixinPlugin;
import com.solranex.c2me.base.common.config.EarlyConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.fml.loading.LoadingModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixinPlugin extends com.solranex.c2me.base.common.ModuleMixinPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME opts-worldgen-vanilla compat");

    // Mods that rewrite End biome generation; the End biome cache is skipped when any of them is loaded.
    private static final String[] END_BIOME_SOURCE_MODS = {"biolith"};

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!super.shouldApplyMixin(targetClassName, mixinClassName)) return false;
        if (mixinClassName.startsWith("com.solranex.c2me.opts.worldgen.vanilla.mixin.aquifer.")) {
            // The extra mod id is passed to EarlyConfig.offReason, which can report the feature
            // off because that mod is present.
            return !offOnce(AQUIFER_LOGGED, "c2me.optimizeAquifer", "vanillaWorldGenOptimizations.optimizeAquifer", "Aquifer optimizations", "cavetweaks");
        }
        if (mixinClassName.startsWith("com.solranex.c2me.opts.worldgen.vanilla.mixin.the_end_biome_cache.")) {
            if (offOnce(END_LOGGED, "c2me.useEndBiomeCache", "vanillaWorldGenOptimizations.useEndBiomeCache", "End biome cache")) return false; // user off
            // Checked only after the config check left the feature on.
            String offender = findEndBiomeSourceMod();
            if (offender != null) {
                // Unlike the config-off case, this message has no once-only guard and is logged
                // for every End cache mixin class checked.
                LOGGER.info("[C2ME-Forge] '{}' rewrites End biome generation -- disabling C2ME's End biome cache (its @Overwrite of TheEndBiomeSource.getNoiseBiome would crash '{}' at boot and cache stale biomes).", offender, offender);
                return false;
            }
        }
        return true;
    }

    /**
     * shouldApplyMixin runs once per mixin class in a package. The flag lets only the first caller
     * log the off reason.
     */
    private static final java.util.concurrent.atomic.AtomicBoolean AQUIFER_LOGGED = new java.util.concurrent.atomic.AtomicBoolean();
    private static final java.util.concurrent.atomic.AtomicBoolean END_LOGGED = new java.util.concurrent.atomic.AtomicBoolean();

    // true if the feature is turned off; the reason is logged only once per flag
    private static boolean offOnce(java.util.concurrent.atomic.AtomicBoolean logged, String legacyProperty, String key, String what, String... incompatibleModIds) {
        // A null reason means the feature stays on.
        String reason = com.solranex.c2me.base.common.config.EarlyConfig.offReason(legacyProperty, key, incompatibleModIds);
        if (reason == null) return false;
        if (logged.compareAndSet(false, true)) LOGGER.info("[C2ME-Forge] {} off ({})", what, reason);
        return true;
    }

    // id of the first loaded mod from END_BIOME_SOURCE_MODS, or null
    private static String findEndBiomeSourceMod() {
        try {
            // The mod list can be absent this early in loading; that case counts as no conflicting
            // mod.
            LoadingModList list = LoadingModList.get();
            if (list == null) return null;
            for (String id : END_BIOME_SOURCE_MODS) {
                if (list.getModFileById(id) != null) return id;
            }
            return null;
        } catch (Throwable t) {
            return null; // mod list unavailable
        }
    }
}
