/*
 * Enables this mixin module only when the loading mod list contains a mod file with id "lootr".
 * When the mod is found and the module is still on after the base load, it logs the patch.
 */
package com.solranex.c2me.base.common;

public class LootrCompatMixinPlugin extends ModuleMixinPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        super.onLoad(mixinPackage);
        boolean present = false;
        try {
            var list = net.minecraftforge.fml.loading.LoadingModList.get();
            present = list != null && list.getModFileById("lootr") != null;
        } catch (Throwable ignored) { }
        if (!present) {
            this.isEnabled = false;
            // Besides clearing isEnabled, the off state is stored in EarlyConfig under moduleKey.
            com.solranex.c2me.base.common.config.EarlyConfig.recordModule(moduleKey, false);
        } else {
            if (this.isEnabled) {
                LOGGER.info("Lootr detected — applying non-blocking loot-ticker patch (prevents repeated server stalls waiting on chunks)");
            }
        }
    }
}
