package com.solranex.c2me.threading.chunkio;

import com.solranex.c2me.base.common.config.EarlyConfig;

/**
 * Registers the module's switch so c2me.toml lists it. The switch is read at mixin-plugin time
 * ({@code ModuleMixinPlugin} through {@link EarlyConfig#offReason}), which registers it too; a second
 * registration of the key changes nothing.
 */
public class ModuleEntryPoint {

    private static final boolean enabled = true;

    static {
        // Runs once, when the class is initialised. The key and the text are what c2me.toml shows
        // for this module.
        EarlyConfig.registerSwitch("ioSystem.async",
                "Module threading.chunkio (async chunk I/O): false turns it off; off anyway with Radon");
    }

}
