// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkAccess (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos chunkPos;
    private final LevelHeightAccessor levelHeightAccessor;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    @Nullable
    private NoiseChunk noiseChunk;

    public ChunkAccess(ChunkPos pos, UpgradeData upgradeData, LevelHeightAccessor heightAccessor, Registry<Biome> biomeRegistry,
                       long inhabitedTime, @Nullable LevelChunkSection[] sections, @Nullable BlendingData blendingData) {
        // The upgrade data, inhabited time and blending data are ignored here, unlike the game,
        // which stores each of them on the chunk.
        this.chunkPos = pos;
        this.levelHeightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.m_151559_()];
        if (sections != null) {
            if (sections.length != this.sections.length) {
                throw new IllegalArgumentException("Could not set level chunk sections, array length is " + sections.length + " instead of " + this.sections.length);
            }
            System.arraycopy(sections, 0, this.sections, 0, sections.length);
        }
        for (int i = 0; i < this.sections.length; i++) {
            if (this.sections[i] == null) this.sections[i] = new LevelChunkSection(biomeRegistry);
        }
    }

    /** getPos() */
    public ChunkPos m_7697_() {
        return this.chunkPos;
    }

    @Override
    public int m_141937_() {
        return this.levelHeightAccessor.m_141937_();
    }

    @Override
    public int m_141928_() {
        return this.levelHeightAccessor.m_141928_();
    }

    /** getSections() */
    public LevelChunkSection[] m_7103_() {
        return this.sections;
    }

    /** getSection(int) */
    public LevelChunkSection m_183278_(int index) {
        return this.sections[index];
    }

    /** getOrCreateHeightmapUnprimed(Heightmap.Types) */
    public Heightmap m_6005_(Heightmap.Types type) {
        return this.heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    /** hasPrimedHeightmap(Heightmap.Types) */
    public boolean m_187658_(Heightmap.Types type) {
        return this.heightmaps.get(type) != null;
    }

    /** getOrCreateNoiseChunk(Function) */
    public NoiseChunk m_223012_(Function<ChunkAccess, NoiseChunk> factory) {
        if (this.noiseChunk == null) {
            this.noiseChunk = factory.apply(this);
        }
        return this.noiseChunk;
    }

    /** getStatus() */
    public abstract ChunkStatus m_6415_();

    /** getBlockState(BlockPos) */
    public abstract BlockState m_8055_(BlockPos pos);

    /** setBlockState(BlockPos, BlockState, boolean): the state replaced, or null when nothing changed. */
    @Nullable
    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving);

    /** getBlockEntity(BlockPos) */
    @Nullable
    public abstract BlockEntity m_7702_(BlockPos pos);

    /** setBlockEntity(BlockEntity) */
    public abstract void m_142170_(BlockEntity blockEntity);

    /** removeBlockEntity(BlockPos) */
    public abstract void m_8114_(BlockPos pos);

    /** markPosForPostprocessing(BlockPos): post-processing is the host's. */
    public void m_8113_(BlockPos pos) {
    }

    /** Forge: the level this chunk belongs to, when it knows it. */
    @Nullable
    public LevelAccessor getWorldForge() {
        return null;
    }
}
