/*
 * Narrows which mixins apply, on top of ModuleMixinPlugin's own check: the priority
 * MixinServerChunkManager is dropped when a Lithium-family mod is present, and the log4j2
 * shutdown-hook mixins are dropped whenever EarlyConfig names a reason to keep the hook.
 */
package com.solranex.c2me.base;

import com.solranex.c2me.base.common.LithiumFamily;
import com.solranex.c2me.base.common.ModuleMixinPlugin;
import com.solranex.c2me.base.common.config.EarlyConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

public final class TheMixinPlugin extends ModuleMixinPlugin {

    /**
     * Set by compareAndSet so the keep-hook message is logged once, although every mixin in that
     * package asks again.
     */
    private static final AtomicBoolean SHUTDOWN_HOOK_LOGGED = new AtomicBoolean();

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // A superclass veto always wins; the rules below can only remove more mixins.
        if (!super.shouldApplyMixin(targetClassName, mixinClassName)) return false;
        // priority/MixinServerChunkManager is skipped when a Lithium-family mod is present.
        if (mixinClassName.equals("com.solranex.c2me.base.mixin.priority.MixinServerChunkManager")
                && LithiumFamily.isPresent()) return false;
        // The log4j2shutdownhookisnomore mixins are skipped, keeping log4j2's shutdown hook,
        // whenever EarlyConfig reports a reason to keep it (logged once).
        if (mixinClassName.startsWith("com.solranex.c2me.base.mixin.util.log4j2shutdownhookisnomore.")) {
            String off = EarlyConfig.offReason(
                    "c2me.base.disableLoggingShutdownHook", "fixes.disableLoggingShutdownHook", "textile_backup");
            if (off != null && SHUTDOWN_HOOK_LOGGED.compareAndSet(false, true)) {
                LoggerFactory.getLogger("C2ME-Forge").info(
                        "Keeping log4j2's shutdown hook ({})", off);
            }
            // A null reason means no opt-out was found, so the mixin applies.
            return off == null;
        }
        return true;
    }

}
