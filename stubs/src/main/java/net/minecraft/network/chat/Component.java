// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (only what C2ME-Forge calls).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {

    /** literal: a component showing {@code text} as is. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    @Override
    String getString();
}
