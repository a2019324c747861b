// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (only what C2ME-Forge calls).
package net.minecraft.world.item;

public class Item {
}
