// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity (only what C2ME-Forge calls).
package net.minecraft.world.entity.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> ITEM = new EntityType<>(new ResourceLocation("minecraft", "item"));
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        // Unlike the game's ItemEntity, this stub drops the item stack.
        super(ITEM, level, x, y, z);
    }
}
