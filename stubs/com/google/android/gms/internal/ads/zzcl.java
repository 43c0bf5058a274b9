// Stand-in for the play-services-ads internal class zzcl that BitsliceTransform reads and writes: just its 154 long fields, no methods.
package com.google.android.gms.internal.ads;

public class zzcl {
    public long A, B, C, D, F, G, H, I, J, K, L, M, N, O;
    public long P, Q, S, T, V, W, X, Y, a, aA, aB, aC, aD, aE;
    public long aG, aH, aI, aJ, aK, aL, aN, aO, aP, aQ, aR, aS, aT, aU;
    public long aV, aW, aX, aY, aZ, aa, ab, ac, ae, af, ag, ah, ai, aj;
    public long ak, al, am, an, ao, ap, aq, ar, as, at, au, av, aw, ax;
    public long ay, az, b, bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK;
    public long bL, bM, bN, bO, bP, bQ, bR, bT, bU, bV, bW, bX, bY, bZ;
    public long ba, bb, bc, bd, be, bg, bh, bi, bj, bk, bl, bm, bn, bo;
    public long bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz, c, cb, cc;
    public long cd, ce, cf, cg, ch, ci, d, e, f, g, h, i, j, k;
    public long l, n, o, p, q, r, s, t, u, v, w, x, y, z;
}
