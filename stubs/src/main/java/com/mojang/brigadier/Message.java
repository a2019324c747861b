// Stand-in for Mojang brigadier's com.mojang.brigadier.Message (only what C2ME-Forge uses).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
