/*
 * Retires the threaded-lighting module whenever the embedded Starlight engine is active, unless
 * the user explicitly asks to keep both.
 */
package com.solranex.c2me.base.common;

import com.solranex.c2me.base.common.config.EarlyConfig;

public class LightingModuleMixinPlugin extends ModuleMixinPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        super.onLoad(mixinPackage);
        // Boolean.getBoolean reads a system property, so only
        // -Dc2me.keepThreadedLightingWithStarlight=true keeps the module on alongside embedded
        // Starlight.
        if (this.isEnabled
                && StarlightCompat.isEmbeddedStarlightEnabled()
                && !Boolean.getBoolean("c2me.keepThreadedLightingWithStarlight")) {
            this.isEnabled = false;
            EarlyConfig.recordModule(moduleKey, false);
            LOGGER.info("Embedded Starlight active — retiring threading.lighting (redundant with the rewritten light engine)");
        }
    }
}
