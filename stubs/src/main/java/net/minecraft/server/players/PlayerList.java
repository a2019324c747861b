// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (only what C2ME-Forge calls).
package net.minecraft.server.players;

public abstract class PlayerList {
}
