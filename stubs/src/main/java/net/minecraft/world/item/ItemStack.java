// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack (only what C2ME-Forge calls).
package net.minecraft.world.item;

public final class ItemStack {
    /**
     * Ignores the item, unlike the game.
     */
    public ItemStack(Item item) {
    }
}
