/*
 * Mixin plugin that rejects every mixin of its module unless a mod file with id "chunky" is in the
 * loading list; when it is, the decision passes to ModuleMixinPlugin.
 */
package com.solranex.c2me.compat.chunky;

import com.solranex.c2me.base.common.ModuleMixinPlugin;

import net.minecraftforge.fml.loading.LoadingModList;

public class ChunkyCompatMixinPlugin extends ModuleMixinPlugin {

    /**
     * Null until the first lookup, then the cached answer.
     */
    private Boolean present;

    /**
     * Any Throwable from the lookup counts as absent, so a failed check disables these mixins
     * instead of aborting loading.
     */
    private boolean isChunkyPresent() {
        if (present == null) {
            boolean found = false;
            try {
                found = LoadingModList.get().getModFileById("chunky") != null;
            } catch (Throwable ignored) {
            }
            this.present = found;
        }
        return this.present;
    }


    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!isChunkyPresent()) {
            return false;
        }
        return super.shouldApplyMixin(targetClassName, mixinClassName);
    }
}
