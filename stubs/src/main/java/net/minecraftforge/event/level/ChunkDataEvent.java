// Stand-in for Forge's net.minecraftforge.event.level.ChunkDataEvent (only what C2ME-Forge uses).
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkDataEvent extends ChunkEvent {

    private final CompoundTag data;

    public ChunkDataEvent(ChunkAccess chunk, CompoundTag data) {
        super(chunk);
        this.data = data;
    }

    public ChunkDataEvent(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
        super(chunk, level);
        this.data = data;
    }

    public CompoundTag getData() {
        return data;
    }

    /** Posted when a chunk's data was read from disk; listeners read their part of {@link #getData()}. */
    public static class Load extends ChunkDataEvent {

        public Load(ChunkAccess chunk, CompoundTag data) {
            super(chunk, data);
        }
    }

    /** Posted while a chunk is serialized; listeners write their part into {@link #getData()}. */
    public static class Save extends ChunkDataEvent {

        public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
            super(chunk, level, data);
        }
    }
}
