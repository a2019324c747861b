// Stand-in for Forge's net.minecraftforge.fml.ModContainer (only what C2ME-Forge uses).
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {

    private final IModInfo modInfo;

    public ModContainer(IModInfo info) {
        this.modInfo = info;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }
}
