// Stand-in for Forge's net.minecraftforge.forgespi.language.IModInfo (only what C2ME-Forge uses).
package net.minecraftforge.forgespi.language;

import java.util.List;

public interface IModInfo {

    String getModId();

    /** The mod's version; FML returns a Maven ArtifactVersion, whose toString() is this text. */
    String getVersion();

    List<? extends ModVersion> getDependencies();

    /** A dependency of a mod on another mod. */
    interface ModVersion {
        String getModId();
    }
}
