/*
 * Builds, chains and reads 3x4 row-major affine matrices stored twelve floats each in flat arrays
 * at a caller-given offset, with an implied fourth row of (0,0,0,1). bone() writes one bone's
 * pivoted scale-rotate-translate, multiply() puts a parent's matrix in front of a child's local
 * one, and cofactors() derives the 3x3 that carries normals. Matrices must be composed parent
 * before child before their cofactors are taken.
 */
package com.evtenia.ghostpig.client.rig;

/** The one fiddly piece of math the renderer needs: compose "turn about this
 *  pivot, then move it there", and skin vertices by it. Both work on raw float[]
 *  so thousands of vertices per frame cost almost nothing. */
final class Affine {
    private Affine() {}

    /** Write into out[o..o+12) the affine for one bone: p' = R*S*(p - pivot) +
     *  pivot + t, a 3x4 row-major matrix [row0 | row1 | row2]. */
    static void bone(float[] out, int o, float px, float py, float pz,
                     float tx, float ty, float tz,
                     float rx, float ry, float rz, float sx, float sy, float sz) {
        // Angles are in radians; each sine and cosine is computed in double and narrowed once.
        float cx = (float) Math.cos(rx), sxs = (float) Math.sin(rx);
        float cy = (float) Math.cos(ry), sy2 = (float) Math.sin(ry);
        float cz = (float) Math.cos(rz), sz2 = (float) Math.sin(rz);
        // row-major scale * rotation(Rz*Ry*Rx):
        float r00 = cz * cy, r01 = cz * sy2 * sxs - sz2 * cx, r02 = cz * sy2 * cx + sz2 * sxs;
        float r10 = sz2 * cy, r11 = sz2 * sy2 * sxs + cz * cx, r12 = sz2 * sy2 * cx - cz * sxs;
        float r20 = -sy2,     r21 = cy * sxs,                  r22 = cy * cx;
        // Each rotation column is multiplied by the scale of its own axis, so the 3x3 is R*S and
        // scale acts in the bone's own axes before the turn; slots 3, 7 and 11 are left for
        // translation.
        out[o]     = r00 * sx; out[o + 1]  = r01 * sy; out[o + 2]  = r02 * sz;
        out[o + 4] = r10 * sx; out[o + 5]  = r11 * sy; out[o + 6]  = r12 * sz;
        out[o + 8] = r20 * sx; out[o + 9]  = r21 * sy; out[o + 10] = r22 * sz;
        // The translation column is t + pivot - M*pivot, so M*p plus this column equals M*(p -
        // pivot) + pivot + t. With no turn, scale 2 and pivot (1,0,0), out[3] = 0 + 1 - 2 = -1, so
        // the pivot maps to 2 - 1 = 1 and stays put.
        out[o + 3] = tx + px - (out[o] * px + out[o + 1] * py + out[o + 2] * pz);
        out[o + 7] = ty + py - (out[o + 4] * px + out[o + 5] * py + out[o + 6] * pz);
        out[o + 11] = tz + pz - (out[o + 8] * px + out[o + 9] * py + out[o + 10] * pz);
    }

    /** out = a * b (3x4 row-major, translation column included). */
    static void multiply(float[] a, int ao, float[] b, int bo, float[] out, int oo) {
        for (int r = 0; r < 3; r++) {
            float a0 = a[ao + r * 4], a1 = a[ao + r * 4 + 1], a2 = a[ao + r * 4 + 2];
            out[oo + r * 4]     = a0 * b[bo]     + a1 * b[bo + 4] + a2 * b[bo + 8];
            out[oo + r * 4 + 1] = a0 * b[bo + 1] + a1 * b[bo + 5] + a2 * b[bo + 9];
            out[oo + r * 4 + 2] = a0 * b[bo + 2] + a1 * b[bo + 6] + a2 * b[bo + 10];
            // The product's translation is A's 3x3 times B's translation plus A's own; b's twelve
            // slots are reread for every row, so out must not overlap them.
            out[oo + r * 4 + 3] = a0 * b[bo + 3] + a1 * b[bo + 7] + a2 * b[bo + 11] + a[ao + r * 4 + 3];
        }
    }

    /** Cofactor matrix of the 3x3 part (row-major within m starting at o) into c[0..9).
     *  For an affine this is the inverse transpose times the determinant, so it
     *  carries normals through non-uniform scale, and it stays continuous where
     *  interpolation passes through scale = 0. Returns the 3x3 det; the skinning
     *  loop ignores it. */
    static float cofactors(float[] m, int o, float[] c) {
        // Row r of c holds the cofactors of row r of m, so c is the determinant times the inverse
        // transpose; the translation slots 3, 7 and 11 are never read.
        c[0] = m[o + 5] * m[o + 10] - m[o + 6] * m[o + 9];
        c[1] = m[o + 6] * m[o + 8] - m[o + 4] * m[o + 10];
        c[2] = m[o + 4] * m[o + 9] - m[o + 5] * m[o + 8];
        c[3] = m[o + 2] * m[o + 9] - m[o + 1] * m[o + 10];
        c[4] = m[o] * m[o + 10] - m[o + 2] * m[o + 8];
        c[5] = m[o + 1] * m[o + 8] - m[o] * m[o + 9];
        c[6] = m[o + 1] * m[o + 6] - m[o + 2] * m[o + 5];
        c[7] = m[o + 2] * m[o + 4] - m[o] * m[o + 6];
        c[8] = m[o] * m[o + 5] - m[o + 1] * m[o + 4];
        return m[o] * c[0] + m[o + 1] * c[1] + m[o + 2] * c[2];
    }
}
