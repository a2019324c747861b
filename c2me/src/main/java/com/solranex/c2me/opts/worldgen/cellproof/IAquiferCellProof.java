package com.solranex.c2me.opts.worldgen.cellproof;

/**
 * Cell proof hook implemented by the aquifer: answers whether a cell is provably air.
 * Return true only when the cell is proven to hold no fluid.
 */
public interface IAquiferCellProof {
    /**
     * Answering true when the cell could hold fluid would let its blocks be skipped and left as
     * air, so when unsure return false.
     */
    boolean c2me$isCellProvablyAir(int minX, int minY, int minZ, int ySpacing, int xSpacing);
}
