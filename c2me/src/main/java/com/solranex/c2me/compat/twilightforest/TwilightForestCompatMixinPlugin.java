/*
 * Applies this module's mixins only when Twilight Forest, mod id "twilightforest", is in the
 * loading mod list; otherwise shouldApplyMixin refuses them before ModuleMixinPlugin is asked.
 */
package com.solranex.c2me.compat.twilightforest;

import com.solranex.c2me.base.common.ModuleMixinPlugin;

import net.minecraftforge.fml.loading.LoadingModList;

public class TwilightForestCompatMixinPlugin extends ModuleMixinPlugin {

    private Boolean present;

    /**
     * Lazily computes and caches presence in the Boolean field; a Throwable during the lookup is
     * swallowed and treated as not present.
     */
    private boolean isTwilightForestPresent() {
        if (present == null) {
            boolean found = false;
            try {
                found = LoadingModList.get().getModFileById("twilightforest") != null;
            } catch (Throwable ignored) {
            }
            this.present = found;
        }
        return this.present;
    }


    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!isTwilightForestPresent()) {
            return false;
        }
        return super.shouldApplyMixin(targetClassName, mixinClassName);
    }
}
