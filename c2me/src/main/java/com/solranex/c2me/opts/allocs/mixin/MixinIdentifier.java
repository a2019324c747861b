/*
 * Overwrites ResourceLocation.toString so that the colon-joined string of the two shadowed fields
 * is built once per instance and then reused.
 */
package com.solranex.c2me.opts.allocs.mixin;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ResourceLocation.class)
public class MixinIdentifier {

    @Shadow @Final private String f_135804_;

    @Shadow @Final private String f_135805_;

    @Unique
    private String cachedString = null;

    /**
     * @reason cache the joined string instead of rebuilding it on every call
     */
    @Override
    @Overwrite
    public String toString() {
        if (cachedString != null) {
            return cachedString;
        }
        // Both fields are final, so the first joined value stays valid for later calls; for
        // example, fields "a" and "b" always give "a:b".
        String s = f_135804_ + ":" + f_135805_;
        cachedString = s;
        return s;
    }
}
