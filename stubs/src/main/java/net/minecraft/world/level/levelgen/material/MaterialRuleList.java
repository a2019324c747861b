// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.material.MaterialRuleList (what NoiseChunk fills blocks through).
package net.minecraft.world.level.levelgen.material;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.jetbrains.annotations.Nullable;

public record MaterialRuleList(List<NoiseChunk.BlockStateFiller> materialRuleList) implements NoiseChunk.BlockStateFiller {
    @Nullable
    @Override
    public BlockState calculate(DensityFunction.FunctionContext context) {
        for (NoiseChunk.BlockStateFiller filler : this.materialRuleList) {
            BlockState state = filler.calculate(context);
            if (state != null) {
                return state;
            }
        }
        return null;
    }
}
