/*
 * Forces this module's key to "starlight" and sets its enabled flag from StarlightCompat,
 * replacing whatever the base load chose. It then logs which of three cases applies.
 */
package com.solranex.c2me.base.common;

public class StarlightModuleMixinPlugin extends ModuleMixinPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        super.onLoad(mixinPackage);
        this.moduleKey = "starlight";
        this.isEnabled = StarlightCompat.isEmbeddedStarlightEnabled();
        // Standalone Starlight is tested first because it also yields isEnabled false, and its
        // message should take precedence over the property-disabled one.
        if (StarlightCompat.isStandaloneStarlightPresent()) {
            LOGGER.info("Standalone Starlight detected — disabling C2ME's embedded Starlight module (no double-apply)");
        } else if (this.isEnabled) {
            LOGGER.info("Embedded Starlight lighting engine active ((c) ExampleDev/PaperMC, LGPL-3.0 — see LICENSE-STARLIGHT)");
        } else {
            LOGGER.info("Embedded Starlight module disabled via c2me.disableModule.starlight");
        }
    }
}
