// Stand-in for Forge's net.minecraftforge.fml.loading.LoadingModList (only what C2ME-Forge and its host use).
package net.minecraftforge.fml.loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class LoadingModList {

    private static volatile LoadingModList INSTANCE;

    private final List<ModInfo> mods = new ArrayList<>();
    private final Map<String, ModFileInfo> fileById = new HashMap<>();

    private LoadingModList(List<ModFileInfo> modFiles) {
        for (ModFileInfo file : modFiles) {
            for (IModInfo mod : file.getMods()) {
                mods.add((ModInfo) mod);
                fileById.put(mod.getModId(), file);
            }
        }
    }

    /** Builds the list of the mods being loaded from their files and makes it the one {@link #get()} returns. */
    public static LoadingModList of(List<ModFileInfo> modFiles) {
        INSTANCE = new LoadingModList(modFiles);
        return INSTANCE;
    }

    /** The mods being loaded; null until the loader has built the list. */
    public static LoadingModList get() {
        return INSTANCE;
    }

    /** The file that declares {@code modid}, or null when no such mod is loading. */
    public ModFileInfo getModFileById(String modid) {
        return fileById.get(modid);
    }

    public List<ModInfo> getMods() {
        return mods;
    }
}
