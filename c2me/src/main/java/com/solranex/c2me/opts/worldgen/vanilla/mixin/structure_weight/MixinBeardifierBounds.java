/*
 * Speeds up Beardifier by pruning which structure pieces and junctions are consulted for a point.
 * At construction it walks both iterators, rewinds them, and stores one axis-aligned influence box
 * per entry in a flat array, along with the union box of all included entries. compute's head
 * injection saves the query point and returns 0.0 when the point is outside the union. The hasNext
 * redirect inside compute then uses that saved point to skip entries whose own box excludes it. So
 * the head injection must run before the redirected loops. c2me$cellOutsideInfluence tests a whole
 * cell against the union box.
 */
package com.solranex.c2me.opts.worldgen.vanilla.mixin.structure_weight;

import com.solranex.c2me.opts.worldgen.vanilla.common.IBeardifierInfluence;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.util.ArrayList;

import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Per-instance bounds pruning of Beardifier's piece and junction iterators. */
@Mixin(Beardifier.class)
public abstract class MixinBeardifierBounds implements IBeardifierInfluence {

    @Unique private static final int C2ME$BEARD_RADIUS = 13; // beard and junction contribution radius
    /**
     * Horizontal margin around a BURY piece's box.
     */
    @Unique private static final int C2ME$BURY_XZ = 6;
    /**
     * Vertical half-height around a BURY piece's ground level.
     */
    @Unique private static final int C2ME$BURY_Y = 12;

    @Shadow @Final protected ObjectListIterator<Beardifier.Rigid> f_158065_;
    @Shadow @Final protected ObjectListIterator<JigsawJunction> f_158066_;

    @Unique private int[] c2me$bounds; // flat stride 6: minX,maxX,minY,maxY,minZ,maxZ; rigids then junctions
    /**
     * Junction records start at index c2me$pieceCount * 6 in c2me$bounds.
     */
    @Unique private int c2me$pieceCount;
    /**
     * Union of every included entry's box. It starts inverted so the first c2me$include overwrites
     * all six values.
     */
    @Unique private int c2me$minX, c2me$maxX, c2me$minY, c2me$maxY, c2me$minZ, c2me$maxZ;
    /**
     * Stays false when no entry was included; every query is then outside.
     */
    @Unique private boolean c2me$hasInfluence;
    /**
     * Query point saved by c2me$computeHead for the hasNext redirect.
     */
    @Unique private int c2me$px, c2me$py, c2me$pz;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void c2me$snapshot(CallbackInfo ci) {
        ArrayList<Beardifier.Rigid> pieces = new ArrayList<>();
        while (f_158065_.hasNext()) pieces.add(f_158065_.next());
        // Rewinds to index 0 so nextIndex() later lines up with each entry's record position in
        // c2me$bounds.
        f_158065_.back(Integer.MAX_VALUE);
        ArrayList<JigsawJunction> junctions = new ArrayList<>();
        while (f_158066_.hasNext()) junctions.add(f_158066_.next());
        f_158066_.back(Integer.MAX_VALUE);
        c2me$pieceCount = pieces.size();
        // Six ints per entry; for example, 3 pieces and 2 junctions give 30 ints, with junction 0
        // at offset 18.
        c2me$bounds = new int[(pieces.size() + junctions.size()) * 6];
        c2me$minX = Integer.MAX_VALUE;
        c2me$maxX = Integer.MIN_VALUE;
        c2me$minY = Integer.MAX_VALUE;
        c2me$maxY = Integer.MIN_VALUE;
        c2me$minZ = Integer.MAX_VALUE;
        c2me$maxZ = Integer.MIN_VALUE;
        c2me$hasInfluence = false;
        int base = 0;
        for (Beardifier.Rigid piece : pieces) {
            BoundingBox box = piece.f_223944_();
            if (box.getClass() != BoundingBox.class) {
                // unknown box subclass: never prune this piece
                c2me$setBounds(base, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                // Including the full-range box widens the union to every coordinate, so the head
                // injection never returns 0.0 early for this Beardifier.
                c2me$include(base);
                base += 6;
                continue;
            }
            // groundY adds piece.f_223946_() to box.m_162396_(). It is the vertical centre for
            // BURY and BEARD_THIN and the lower reference for BEARD_BOX.
            int groundY = box.m_162396_() + piece.f_223946_();
            switch (piece.f_223945_()) {
                // minX = MAX_VALUE and maxX = MIN_VALUE make c2me$outside true for any x, and the
                // entry is left out of the union.
                case NONE -> c2me$setBounds(base, Integer.MAX_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
                case BURY -> {
                    // For example, a box spanning x 100..110 gets x bounds 94..116 and y bounds
                    // groundY-12..groundY+12.
                    c2me$setBounds(base, box.m_162395_() - C2ME$BURY_XZ, box.m_162399_() + C2ME$BURY_XZ, groundY - C2ME$BURY_Y, groundY + C2ME$BURY_Y, box.m_162398_() - C2ME$BURY_XZ, box.m_162401_() + C2ME$BURY_XZ);
                    c2me$include(base);
                }
                case BEARD_THIN -> {
                    c2me$setBounds(base, box.m_162395_() - C2ME$BEARD_RADIUS, box.m_162399_() + C2ME$BEARD_RADIUS, groundY - C2ME$BEARD_RADIUS, groundY + C2ME$BEARD_RADIUS, box.m_162398_() - C2ME$BEARD_RADIUS, box.m_162401_() + C2ME$BEARD_RADIUS);
                    c2me$include(base);
                }
                case BEARD_BOX -> {
                    // The top comes from box.m_162400_() plus 13, not groundY, so the box covers
                    // the piece's full height.
                    c2me$setBounds(base, box.m_162395_() - C2ME$BEARD_RADIUS, box.m_162399_() + C2ME$BEARD_RADIUS, groundY - C2ME$BEARD_RADIUS, box.m_162400_() + C2ME$BEARD_RADIUS, box.m_162398_() - C2ME$BEARD_RADIUS, box.m_162401_() + C2ME$BEARD_RADIUS);
                    c2me$include(base);
                }
            }
            base += 6;
        }
        for (JigsawJunction junction : junctions) {
            // A cube 27 blocks wide centred on the junction's three coordinates.
            c2me$setBounds(base, junction.m_210252_() - C2ME$BEARD_RADIUS, junction.m_210252_() + C2ME$BEARD_RADIUS, junction.m_210257_() - C2ME$BEARD_RADIUS, junction.m_210257_() + C2ME$BEARD_RADIUS, junction.m_210258_() - C2ME$BEARD_RADIUS, junction.m_210258_() + C2ME$BEARD_RADIUS);
            c2me$include(base);
            base += 6;
        }
    }

    @Unique private void c2me$setBounds(int base, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        int[] b = c2me$bounds;
        b[base] = minX;
        b[base + 1] = maxX;
        b[base + 2] = minY;
        b[base + 3] = maxY;
        b[base + 4] = minZ;
        b[base + 5] = maxZ;
    }

    @Unique private void c2me$include(int base) {
        int[] b = c2me$bounds;
        if (b[base] < c2me$minX) c2me$minX = b[base];
        if (b[base + 1] > c2me$maxX) c2me$maxX = b[base + 1];
        if (b[base + 2] < c2me$minY) c2me$minY = b[base + 2];
        if (b[base + 3] > c2me$maxY) c2me$maxY = b[base + 3];
        if (b[base + 4] < c2me$minZ) c2me$minZ = b[base + 4];
        if (b[base + 5] > c2me$maxZ) c2me$maxZ = b[base + 5];
        c2me$hasInfluence = true;
    }

    @Unique private boolean c2me$outside(int base, int x, int y, int z) {
        int[] b = c2me$bounds;
        // Bounds are inclusive, so a point on a min or max edge counts as inside.
        return x < b[base] || x > b[base + 1] || y < b[base + 2] || y > b[base + 3] || z < b[base + 4] || z > b[base + 5];
    }

    @Override
    public boolean c2me$cellOutsideInfluence(int x0, int y0, int z0, int w, int h) {
        // The cell spans x0..x0+w-1 and z0..z0+w-1 horizontally and y0..y0+h-1 vertically. For
        // example, x0=16 and w=4 cover x 16..19, which lies outside when 19 < minX.
        return !c2me$hasInfluence
                || x0 + w - 1 < c2me$minX || x0 > c2me$maxX
                || y0 + h - 1 < c2me$minY || y0 > c2me$maxY
                || z0 + w - 1 < c2me$minZ || z0 > c2me$maxZ;
    }

    @Inject(method = "compute", at = @At("HEAD"), cancellable = true)
    private void c2me$computeHead(DensityFunction.FunctionContext ctx, CallbackInfoReturnable<Double> cir) {
        int x = ctx.m_207115_();
        int y = ctx.m_207114_();
        int z = ctx.m_207113_();
        c2me$px = x;
        c2me$py = y;
        c2me$pz = z;
        // outside the union of all bounds: nothing contributes
        if (!c2me$hasInfluence || y < c2me$minY || y > c2me$maxY || x < c2me$minX || x > c2me$maxX || z < c2me$minZ || z > c2me$maxZ) cir.setReturnValue(0.0);
    }

    // visits only indices whose bounds contain the query; base0 picks the rigid or junction section by iterator
    @Redirect(method = "compute", at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/objects/ObjectListIterator;hasNext()Z"))
    private boolean c2me$hasNextInfluencing(ObjectListIterator<?> iterator) {
        // Identity test against the junction iterator; any other iterator reads the rigid records
        // from offset 0. For example, with 3 pieces, junction index 1 reads offset 18 + 6 = 24.
        int base0 = iterator == f_158066_ ? c2me$pieceCount * 6 : 0;
        int x = c2me$px, y = c2me$py, z = c2me$pz;
        while (iterator.hasNext()) {
            // nextIndex() is the index next() would return, which matches the entry's record
            // position from the snapshot.
            if (!c2me$outside(base0 + iterator.nextIndex() * 6, x, y, z)) return true;
            // Consuming the excluded entry here means vanilla's following next() returns the entry
            // that passed.
            iterator.next(); // skip entries whose bounds exclude the query
        }
        // Returning false ends vanilla's loop over this iterator.
        return false;
    }
}
