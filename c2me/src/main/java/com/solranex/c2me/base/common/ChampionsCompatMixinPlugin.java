/*
 * Turns this mixin module off unless the loading mod list contains a mod file with id "champions".
 * When it is present and the module is still enabled after the base load, it logs that the patch
 * applies.
 */
package com.solranex.c2me.base.common;

public class ChampionsCompatMixinPlugin extends ModuleMixinPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        super.onLoad(mixinPackage);
        boolean present = false;
        try {
            var list = net.minecraftforge.fml.loading.LoadingModList.get();
            present = list != null && list.getModFileById("champions") != null;
        } catch (Throwable ignored) { }
        if (!present) {
            this.isEnabled = false;
        } else {
            if (this.isEnabled) {
                LOGGER.info("Champions detected — applying non-blocking beacon-lookup patch (prevents a server freeze during mob spawns)");
            }
        }
    }
}
