// Stand-in for Forge's net.minecraftforge.versions.mcp.MCPVersion (only what C2ME-Forge calls).
package net.minecraftforge.versions.mcp;

public class MCPVersion {

    private static final String mcVersion = "1.20.1";

    public static String getMCVersion() {
        return mcVersion;
    }
}
