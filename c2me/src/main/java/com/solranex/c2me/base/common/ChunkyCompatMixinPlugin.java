/*
 * Turns this mixin module off unless the loading mod list contains a mod file with id "chunky".
 * When it is present and the module is still enabled after the base load, it logs that the guard
 * applies.
 */
package com.solranex.c2me.base.common;

public class ChunkyCompatMixinPlugin extends ModuleMixinPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        super.onLoad(mixinPackage);
        boolean present = false;
        try {
            var list = net.minecraftforge.fml.loading.LoadingModList.get();
            present = list != null && list.getModFileById("chunky") != null;
        } catch (Throwable ignored) { }
        if (!present) {
            this.isEnabled = false;
        } else {
            if (this.isEnabled) {
                LOGGER.info("Chunky detected — applying version-load guard (prevents a crash when re-loading a world in the same session)");
            }
        }
    }
}
