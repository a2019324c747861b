/*
 * Decides which opts-allocs mixins are applied. The five mixin names in the overlap set are
 * refused whenever LithiumFamily reports a match, and every other name falls through to the
 * ModuleMixinPlugin rule. The first refusal logs which mod was detected.
 */
package com.solranex.c2me.opts.allocs;

import com.solranex.c2me.base.common.LithiumFamily;
import com.solranex.c2me.base.common.ModuleMixinPlugin;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skips the NBT/Util alloc mixins when a Lithium-family mod is present, since it
 * covers them. Every other mixin is decided by {@link ModuleMixinPlugin}.
 */
public class AllocsMixinPlugin extends ModuleMixinPlugin {

    private static final Logger ALLOCS_LOGGER = LoggerFactory.getLogger("C2ME opts-allocs compat");

    private static final Set<String> LITHIUM_OVERLAPPING = Set.of(
            "com.solranex.c2me.opts.allocs.mixin.MixinNbtCompound",
            "com.solranex.c2me.opts.allocs.mixin.MixinNbtCompound1",
            "com.solranex.c2me.opts.allocs.mixin.MixinNbtList",
            "com.solranex.c2me.opts.allocs.mixin.MixinNbtList1",
            "com.solranex.c2me.opts.allocs.mixin.MixinUtil"
    );

    /**
     * Set on the first refusal so that later refusals from this plugin instance log nothing.
     */
    private boolean loggedYield = false;

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Set membership is tested first, so LithiumFamily is only consulted for the five listed
        // names.
        if (LITHIUM_OVERLAPPING.contains(mixinClassName) && LithiumFamily.isPresent()) {
            if (!loggedYield) {
                loggedYield = true;
                ALLOCS_LOGGER.info("'{}' detected; skipping C2ME opts-allocs NBT/Util alloc mixins (it covers them)",
                        LithiumFamily.detected());
            }
            // Returning here skips the superclass, so its rules never apply to these five names
            // while the match holds.
            return false;
        }
        return super.shouldApplyMixin(targetClassName, mixinClassName);
    }
}
