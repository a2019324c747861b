// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment (only what C2ME-Forge uses).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {

    /** The side this game runs as; the host sets it before loading mods (not final here, unlike FML's). */
    public static volatile Dist dist = Dist.DEDICATED_SERVER;
}
