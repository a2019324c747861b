/*
 * Gates this module's mixins on the Lost Cities mod: shouldApplyMixin returns false when no mod
 * file with id "lostcities" is loaded, and otherwise defers to ModuleMixinPlugin.
 */
package com.solranex.c2me.compat.lostcities;

import com.solranex.c2me.base.common.ModuleMixinPlugin;

import net.minecraftforge.fml.loading.LoadingModList;

public class LostCitiesCompatMixinPlugin extends ModuleMixinPlugin {

    private Boolean present;

    /**
     * The lookup runs once; its result, or false if it throws anything, is stored in present and
     * reused for every later mixin.
     */
    private boolean isLostCitiesPresent() {
        if (present == null) {
            boolean found = false;
            try {
                found = LoadingModList.get().getModFileById("lostcities") != null;
            } catch (Throwable ignored) {
            }
            this.present = found;
        }
        return this.present;
    }


    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!isLostCitiesPresent()) {
            return false;
        }
        return super.shouldApplyMixin(targetClassName, mixinClassName);
    }
}
