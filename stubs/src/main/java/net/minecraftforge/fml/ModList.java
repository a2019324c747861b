// Stand-in for Forge's net.minecraftforge.fml.ModList (only what C2ME-Forge and its host use).
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {

    private static volatile ModList INSTANCE;

    private final List<IModInfo> mods;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList(List<? extends IModInfo> mods) {
        this.mods = List.copyOf(mods);
        for (IModInfo mod : this.mods) {
            containers.put(mod.getModId(), new ModContainer(mod));
        }
    }

    /** Builds the list of loaded mods and makes it the one {@link #get()} returns. */
    public static ModList of(List<? extends IModInfo> mods) {
        INSTANCE = new ModList(mods);
        return INSTANCE;
    }

    /** The loaded mods; null until the loader has built the list. */
    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modid) {
        return containers.containsKey(modid);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
