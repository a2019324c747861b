// Stand-in for Forge's net.minecraftforge.fml.loading.moddiscovery.ModInfo (only what C2ME-Forge and its host use).
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

import org.apache.maven.artifact.versioning.ArtifactVersion;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModInfo implements IModInfo {

    private record Dependency(String modId) implements IModInfo.ModVersion {
        @Override
        public String getModId() {
            return modId;
        }
    }

    private final String modId;
    private final ArtifactVersion version;
    private final List<Dependency> dependencies;

    /** A mod as its mods.toml declares it: id, version and the ids of the mods it depends on. */
    public ModInfo(String modId, ArtifactVersion version, List<String> dependencyIds) {
        this.modId = modId;
        this.version = version;
        this.dependencies = dependencyIds.stream().map(Dependency::new).toList();
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public ArtifactVersion getVersion() {
        return version;
    }

    @Override
    public List<? extends IModInfo.ModVersion> getDependencies() {
        return dependencies;
    }
}
