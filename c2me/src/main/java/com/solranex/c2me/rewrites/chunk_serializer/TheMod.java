package com.solranex.c2me.rewrites.chunk_serializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common-setup hook of the chunk serializer rewrite. This version ships no part of the rewrite (no serializer, no
 * mixin of this module), so chunks are saved by vanilla's ChunkSerializer and there is nothing to set up: init only
 * says so in the log.
 */
public final class TheMod {

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME-Forge");

    /**
     * Private constructor: the class is used only through the static init, never instantiated.
     */
    private TheMod() {
    }

    public static void init() {
        // Logging is all this does, so calling init more than once only repeats the line.
        LOGGER.info("[C2ME-Forge] rewrites.chunk_serializer: not part of this version; chunks are saved by vanilla's ChunkSerializer");
    }
}
