package com.solranex.c2me.opts.worldgen.vanilla.common;

/** True if the cell cannot lie within the influence bounds of any Beardifier piece or junction. */
public interface IBeardifierInfluence {
    /**
     * x0, y0 and z0 are the cell's lowest corner; w spans both x and z and h spans y, so the cell
     * covers x0 through x0+w-1.
     */
    boolean c2me$cellOutsideInfluence(int x0, int y0, int z0, int w, int h);
}
