/*
 * Hooks the end of the Commands constructor so that C2MECommands adds its commands to the
 * dispatcher that Commands holds, which is reached through the shadowed field.
 */
package com.solranex.c2me.server.utils.mixin;

import com.solranex.c2me.server.utils.common.C2MECommands;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Commands.class)
public class MixinCommandManager {

    @Shadow @Final private CommandDispatcher<CommandSourceStack> f_82090_;

    /**
     * TAIL runs after the constructor has assigned the dispatcher, so registration sees the final
     * instance.
     */
    @Inject(
            method = "<init>",
            at = @At("TAIL")
    )
    private void registerCommands(CallbackInfo ci) {
        C2MECommands.register(f_82090_);
    }
}
