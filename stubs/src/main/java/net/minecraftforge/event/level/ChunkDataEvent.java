// Stand-in for Forge's net.minecraftforge.event.level.ChunkDataEvent (only what C2ME-Forge uses).
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkDataEvent extends ChunkEvent {

    public ChunkDataEvent(ChunkAccess chunk, LevelAccessor level) {
        super(chunk, level);
    }

    /** Posted when a chunk's data was read from disk. */
    public static class Load extends ChunkDataEvent {

        public Load(ChunkAccess chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }

    /** Posted while a chunk is serialized, for listeners to write their part into {@code data}. */
    public static class Save extends ChunkDataEvent {

        public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
            // The tag is dropped; Forge's Save keeps it for getData().
            super(chunk, level);
        }
    }
}
