// Stand-in for Forge's net.minecraftforge.versions.forge.ForgeVersion (only what C2ME-Forge calls).
package net.minecraftforge.versions.forge;

public class ForgeVersion {

    private static final String forgeVersion = "47.3.0";

    public static String getVersion() {
        return forgeVersion;
    }
}
