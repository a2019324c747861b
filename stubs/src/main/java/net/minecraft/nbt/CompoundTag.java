// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag (only what C2ME-Forge calls).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    public CompoundTag() {
    }

    /** getAllKeys() */
    public Set<String> m_128431_() {
        return this.tags.keySet();
    }

    /** put(String, Tag): returns the tag it replaced, if any. */
    @Nullable
    public Tag m_128365_(String key, Tag value) {
        return this.tags.put(key, value);
    }

    /** get(String) */
    @Nullable
    public Tag m_128423_(String key) {
        return this.tags.get(key);
    }

    /** isEmpty() */
    public boolean m_128456_() {
        return this.tags.isEmpty();
    }
}
