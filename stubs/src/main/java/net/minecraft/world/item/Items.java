// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (only what C2ME-Forge calls).
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41905_ = new Item();

    private Items() {
    }
}
