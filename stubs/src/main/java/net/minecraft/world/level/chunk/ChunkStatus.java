// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkStatus (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Unlike the game's ChunkStatus, each status here holds only a name, its order and a heightmap
 * set, with no generation or load task. Only initialize_light and full are public, where the game
 * makes every status public.
 */
public class ChunkStatus {
    private static final List<ChunkStatus> STATUSES = new ArrayList<>();
    private static final EnumSet<Heightmap.Types> PRE_FEATURES = EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG);
    private static final EnumSet<Heightmap.Types> POST_FEATURES = EnumSet.of(Heightmap.Types.OCEAN_FLOOR, Heightmap.Types.WORLD_SURFACE, Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES);

    static final ChunkStatus EMPTY = new ChunkStatus("empty", PRE_FEATURES);
    private static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", PRE_FEATURES);
    private static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references", PRE_FEATURES);
    private static final ChunkStatus BIOMES = new ChunkStatus("biomes", PRE_FEATURES);
    private static final ChunkStatus NOISE = new ChunkStatus("noise", PRE_FEATURES);
    private static final ChunkStatus SURFACE = new ChunkStatus("surface", PRE_FEATURES);
    private static final ChunkStatus CARVERS = new ChunkStatus("carvers", POST_FEATURES);
    private static final ChunkStatus FEATURES = new ChunkStatus("features", POST_FEATURES);
    /** INITIALIZE_LIGHT */
    public static final ChunkStatus f_279614_ = new ChunkStatus("initialize_light", POST_FEATURES);
    private static final ChunkStatus LIGHT = new ChunkStatus("light", POST_FEATURES);
    private static final ChunkStatus SPAWN = new ChunkStatus("spawn", POST_FEATURES);
    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus("full", POST_FEATURES);

    private final String name;
    private final int index;
    private final EnumSet<Heightmap.Types> heightmapsAfter;

    private ChunkStatus(String name, EnumSet<Heightmap.Types> heightmapsAfter) {
        this.name = name;
        this.index = STATUSES.size();
        this.heightmapsAfter = heightmapsAfter;
        STATUSES.add(this);
    }

    /** isOrAfter(ChunkStatus) */
    public boolean m_62427_(ChunkStatus status) {
        return this.index >= status.index;
    }

    /** heightmapsAfter(): the heightmaps a chunk of this status keeps up to date. */
    public EnumSet<Heightmap.Types> m_62500_() {
        return this.heightmapsAfter;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.name;
    }
}
