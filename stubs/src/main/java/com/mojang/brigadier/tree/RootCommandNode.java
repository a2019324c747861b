// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.RootCommandNode (only what C2ME-Forge uses).
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null, c -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
