// Stand-in for Forge's net.minecraftforge.forgespi.language.IModInfo (only what C2ME-Forge uses).
package net.minecraftforge.forgespi.language;

import java.util.List;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {

    String getModId();

    ArtifactVersion getVersion();

    List<? extends ModVersion> getDependencies();

    /** A dependency of a mod on another mod. */
    interface ModVersion {
        String getModId();
    }
}
