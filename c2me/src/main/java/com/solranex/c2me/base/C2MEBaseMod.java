package com.solranex.c2me.base;

import com.solranex.c2me.base.common.config.ConfigSystem;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class C2MEBaseMod {

    private C2MEBaseMod() {}

    // Known ModuleEntryPoint implementations, loaded once so their static config fields
    // are initialised before c2me.toml is written.
    private static final String[] MODULE_ENTRYPOINTS = {
            "com.solranex.c2me.base.ModuleEntryPoint",
            "com.solranex.c2me.client.uncapvd.ModuleEntryPoint",
            "com.solranex.c2me.fixes.chunkio.threading_issues.ModuleEntryPoint",
            "com.solranex.c2me.fixes.general.threading_issues.ModuleEntryPoint",
            "com.solranex.c2me.fixes.worldgen.threading_issues.ModuleEntryPoint",
            "com.solranex.c2me.fixes.worldgen.vanilla_bugs.ModuleEntryPoint",
            "com.solranex.c2me.notickvd.ModuleEntryPoint",
            "com.solranex.c2me.opts.allocs.ModuleEntryPoint",
            "com.solranex.c2me.opts.chunk_access.ModuleEntryPoint",
            "com.solranex.c2me.opts.chunkio.ModuleEntryPoint",
            "com.solranex.c2me.opts.math.ModuleEntryPoint",
            "com.solranex.c2me.opts.scheduling.ModuleEntryPoint",
            "com.solranex.c2me.opts.worldgen.general.ModuleEntryPoint",
            "com.solranex.c2me.opts.worldgen.vanilla.ModuleEntryPoint",
            "com.solranex.c2me.rewrites.chunk_serializer.ModuleEntryPoint",
            "com.solranex.c2me.rewrites.chunkio.ModuleEntryPoint",
            "com.solranex.c2me.server.utils.ModuleEntryPoint",
            "com.solranex.c2me.threading.chunkio.ModuleEntryPoint",
            "com.solranex.c2me.threading.lighting.ModuleEntryPoint",
            "com.solranex.c2me.threading.worldgen.ModuleEntryPoint"
    };

    /**
     * Loads every module's entry point so all options are registered, then writes c2me.toml.
     */
    public static void flushConfig() {
        // The entry points must be initialised first, because ConfigSystem can write only the
        // options that have already been registered. Reversing these two calls would write an
        // incomplete file.
        visitAllModuleConfigs();
        ConfigSystem.flushConfig();
    }

    private static void visitAllModuleConfigs() {
        // Client-only entry points are only loaded on the client dist.
        ClassLoader loader = C2MEBaseMod.class.getClassLoader();
        for (String fqn : MODULE_ENTRYPOINTS) {
            // Entry points whose package contains ".client." are skipped on a dedicated server,
            // where client classes may not resolve.
            if (fqn.contains(".client.") && FMLEnvironment.dist != Dist.CLIENT) continue;
            try {
                // Passing true forces static initialisation, which is what registers a module's
                // config fields; merely loading the class would not be enough.
                Class.forName(fqn, true, loader);
            } catch (Throwable t) {
                // A module that fails to load only loses its options in the written file.
                ConfigSystem.LOGGER.warn("Could not load {} while generating c2me.toml (its options will be absent)",
                        fqn, t);
            }
        }
    }

}
