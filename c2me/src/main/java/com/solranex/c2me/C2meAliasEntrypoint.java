package com.solranex.c2me;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

/**
 * Registers a mod under the {@code c2me} id so that other mods querying
 * {@code ModList.isLoaded("c2me")} detect C2ME-Forge, which itself loads as
 * {@code c2meforge} (see {@link C2MEForge}).
 */
@Mod("c2me")
public final class C2meAliasEntrypoint {

    public static final String MODID = "c2me";

    public C2meAliasEntrypoint() {
        // This logs whether "c2me" is reported as loaded while this alias mod is being
        // constructed.
        LoggerFactory.getLogger("C2ME-Forge").info(
                "Compatibility alias active: mods querying modid \"{}\" will now detect C2ME "
                        + "(ModList.isLoaded=\"{}\").",
                MODID, ModList.get().isLoaded(MODID));
    }
}
