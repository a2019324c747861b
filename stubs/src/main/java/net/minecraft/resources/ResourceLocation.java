// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceLocation (only what C2ME-Forge calls).
package net.minecraft.resources;

public class ResourceLocation {
    /** namespace */
    private final String f_135804_;
    /** path */
    private final String f_135805_;

    /**
     * Checks no characters; Minecraft's constructor throws ResourceLocationException on invalid
     * ones.
     */
    public ResourceLocation(String namespace, String path) {
        this.f_135804_ = namespace.isEmpty() ? "minecraft" : namespace;
        this.f_135805_ = path;
    }

    /** Parses "namespace:path"; a bare path is in the "minecraft" namespace. */
    public ResourceLocation(String location) {
        this(namespaceOf(location), pathOf(location));
    }

    private static String namespaceOf(String location) {
        int i = location.indexOf(':');
        return i >= 0 ? location.substring(0, i) : "minecraft";
    }

    private static String pathOf(String location) {
        int i = location.indexOf(':');
        return i >= 0 ? location.substring(i + 1) : location;
    }

    /** getNamespace() */
    public String m_135827_() {
        return this.f_135804_;
    }

    @Override
    public String toString() {
        return this.f_135804_ + ":" + this.f_135805_;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && this.f_135804_.equals(r.f_135804_) && this.f_135805_.equals(r.f_135805_);
    }

    @Override
    public int hashCode() {
        return 31 * this.f_135804_.hashCode() + this.f_135805_.hashCode();
    }
}
