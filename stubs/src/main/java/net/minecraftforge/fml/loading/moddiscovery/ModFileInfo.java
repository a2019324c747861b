// Stand-in for Forge's net.minecraftforge.fml.loading.moddiscovery.ModFileInfo (only what C2ME-Forge and its host use).
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModFileInfo {

    private final List<IModInfo> mods;

    /** One mod file (jar) and the mods its mods.toml declares. */
    public ModFileInfo(List<ModInfo> mods) {
        this.mods = List.copyOf(mods);
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
