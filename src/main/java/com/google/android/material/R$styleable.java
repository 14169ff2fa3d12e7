/*
 * Holds the constant tables that Android code uses when it reads styled attributes. Each int[]
 * lists attribute resource ids, and each plain int is a zero-based position into one of those
 * lists. A caller passes an array to a lookup such as obtainStyledAttributes and then reads the
 * returned values by position, so an array and the positions counted into it must change together:
 * inserting an id shifts every later position by one. No field holds logic or state that changes.
 * The plain ints are compile-time constants. final fixes each array reference but not its
 * elements, and every reader shares the same array.
 */
package com.google.android.material;

/**
 * Declared final, with only static members and a private constructor, so it serves as a namespace
 * that is neither instantiated nor subclassed.
 */
public final class R$styleable {
  /**
   * Holds 29 ascending ids, so its valid positions are 0 to 28. Its id at position 12, 2130969050,
   * is also the single id held by Q1.
   */
  public static final int[] a = new int[] {
      2130968652, 2130968659, 2130968660, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968974, 
      2130969008, 2130969013, 2130969050, 2130969170, 2130969177, 2130969185, 2130969186, 2130969191, 2130969211, 2130969254, 
      2130969390, 2130969549, 2130969620, 2130969658, 2130969659, 2130969781, 2130969785, 2130969931, 2130969944
    };
  
  /**
   * Single-entry table, so 0 is its only valid position. The same id opens N1 and H2, but those
   * are separate array objects, so a write to one element never reaches the others.
   */
  public static final int[] b = new int[] { 16842931 };
  
  /**
   * One id, which is also the first entry of v0. Only position 0 exists in a lookup built from
   * this table.
   */
  public static final int[] c = new int[] { 16843071 };
  
  /**
   * Holds no ids, so no position constant can index it; any attempt to read an element throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] d = new int[0];
  
  /**
   * Six ascending ids. The first two, 2130968652 and 2130968659, are also the first two of a, but
   * the arrays part at position 2 (2130968840 here, 2130968660 in a). The same position therefore
   * names different ids in the two tables from there on.
   */
  public static final int[] e = new int[] {
      2130968652, 2130968659, 2130968840, 2130969170, 2130969785, 2130969944
    };
  
  public static final int[] f = new int[] { 2130969079, 2130969224 };
  
  public static final int[] g = new int[] {
      16842994, 2130968741, 2130968742, 2130969378, 2130969379, 2130969545, 2130969730, 2130969733
    };
  
  /**
   * Equal to U5 entry for entry, but a distinct object. Equal contents do not make the two arrays
   * aliases, so an edit to one must be repeated in the other to keep them alike.
   */
  public static final int[] h = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  
  /**
   * Two ids. The second, 16843161, is also all of V5 and the first entry of j, each time in a
   * separate array.
   */
  public static final int[] i = new int[] { 16842960, 16843161 };
  
  /**
   * Like every plain int here, A0 is a compile-time constant: javac copies the value 4 into each
   * class that reads it. Changing it here therefore has no effect on callers that are not
   * recompiled, while array contents are read at run time.
   */
  public static final int A0 = 4;
  
  public static final int A3 = 4;
  
  public static final int A4 = 9;
  
  public static final int A5 = 2;
  
  public static final int A6 = 25;
  
  public static final int A7 = 34;
  
  public static final int B0 = 5;
  
  /**
   * B1, C1 and D1 hold 0, 1 and 2, a short count that starts at zero like most runs here.
   */
  public static final int B1 = 0;
  
  public static final int B3 = 5;
  
  public static final int B4 = 10;
  
  public static final int B5 = 3;
  
  public static final int B7 = 35;
  
  public static final int C0 = 6;
  
  public static final int C1 = 1;
  
  public static final int C3 = 6;
  
  public static final int C4 = 11;
  
  public static final int C5 = 4;
  
  /**
   * C6 through M6 count 0 to 10 without a break. The count then jumps to N6 = 12 and O6 = 14, so
   * positions 11 and 13 have no constant in this run.
   */
  public static final int C6 = 0;
  
  public static final int C7 = 36;
  
  public static final int D0 = 7;
  
  public static final int D1 = 2;
  
  public static final int D3 = 7;
  
  public static final int D4 = 12;
  
  public static final int D5 = 5;
  
  public static final int D6 = 1;
  
  public static final int D7 = 37;
  
  /**
   * E through P count 0 to 11 in name order, twelve positions in all. Q, the name after P, is an
   * array, so the count ends at P.
   */
  public static final int E = 0;
  
  public static final int E0 = 8;
  
  public static final int E3 = 8;
  
  public static final int E4 = 13;
  
  public static final int E5 = 6;
  
  public static final int E6 = 2;
  
  public static final int E7 = 38;
  
  public static final int F = 1;
  
  public static final int F0 = 9;
  
  public static final int F3 = 9;
  
  public static final int F4 = 14;
  
  /**
   * F5 is 9 while E5 is 6: the y5 run skips 7 and 8 here. G5 = 10 is therefore two higher than a
   * plain count by name would give.
   */
  public static final int F5 = 9;
  
  public static final int F6 = 3;
  
  public static final int F7 = 39;
  
  public static final int G = 2;
  
  public static final int G0 = 10;
  
  public static final int G4 = 15;
  
  public static final int G5 = 10;
  
  public static final int G6 = 4;
  
  public static final int G7 = 40;
  
  public static final int H = 3;
  
  public static final int H0 = 11;
  
  public static final int H4 = 16;
  
  public static final int H6 = 5;
  
  public static final int H7 = 41;
  
  public static final int I = 4;
  
  public static final int I0 = 12;
  
  /**
   * I3 and J3 form a two-value run, 0 and 1, and so do M3 with N3 and P3 with Q3.
   */
  public static final int I3 = 0;
  
  public static final int I4 = 17;
  
  public static final int I6 = 6;
  
  public static final int I7 = 42;
  
  public static final int J = 5;
  
  public static final int J0 = 13;
  
  public static final int J3 = 1;
  
  public static final int J4 = 18;
  
  public static final int J6 = 7;
  
  public static final int J7 = 43;
  
  public static final int K = 6;
  
  public static final int K0 = 14;
  
  public static final int K4 = 19;
  
  /**
   * K5 through R5 run from 0 to 7 with no gap, eight positions.
   */
  public static final int K5 = 0;
  
  public static final int K6 = 8;
  
  public static final int K7 = 44;
  
  public static final int L = 7;
  
  public static final int L0 = 15;
  
  public static final int L4 = 20;
  
  public static final int L5 = 1;
  
  public static final int L6 = 9;
  
  public static final int L7 = 45;
  
  public static final int M = 8;
  
  public static final int M0 = 16;
  
  public static final int M3 = 0;
  
  public static final int M4 = 21;
  
  public static final int M5 = 2;
  
  public static final int M6 = 10;
  
  public static final int M7 = 46;
  
  public static final int N = 9;
  
  public static final int N0 = 17;
  
  /**
   * N2 stands alone at 0, as do d5, i5, k5 and Q6. The names just before and after each of them
   * are arrays, so none continues into a longer count.
   */
  public static final int N2 = 0;
  
  public static final int N3 = 1;
  
  public static final int N4 = 22;
  
  public static final int N5 = 3;
  
  public static final int N6 = 12;
  
  public static final int N7 = 47;
  
  public static final int O = 10;
  
  public static final int O0 = 18;
  
  public static final int O4 = 23;
  
  public static final int O5 = 4;
  
  public static final int O6 = 14;
  
  public static final int O7 = 48;
  
  public static final int P = 11;
  
  public static final int P0 = 19;
  
  /**
   * P2 through f3 count 0 to 16 one step at a time, crossing from upper to lower case as the digit
   * rises (Z2 = 10, a3 = 11).
   */
  public static final int P2 = 0;
  
  public static final int P3 = 0;
  
  public static final int P4 = 24;
  
  public static final int P5 = 5;
  
  public static final int P7 = 49;
  
  public static final int Q0 = 20;
  
  public static final int Q2 = 1;
  
  public static final int Q3 = 1;
  
  public static final int Q4 = 25;
  
  public static final int Q5 = 6;
  
  public static final int Q6 = 0;
  
  public static final int Q7 = 50;
  
  /**
   * R through Y run from 1 to 8, and no name in this run holds 0. Counting from zero across these
   * names is off by one: S is 2, not 1.
   */
  public static final int R = 1;
  
  public static final int R0 = 21;
  
  public static final int R2 = 2;
  
  public static final int R4 = 26;
  
  public static final int R5 = 7;
  
  public static final int R7 = 51;
  
  public static final int S = 2;
  
  public static final int S0 = 22;
  
  public static final int S2 = 3;
  
  /**
   * S3, T3 and U3 give 0, 1 and 2, as W3, X3, Y3 and b4, c4, d4 also do.
   */
  public static final int S3 = 0;
  
  /**
   * S4 jumps to 29 after R4 = 26 in the run that starts at r4, so 27 and 28 have no constant. T4
   * to W4 then carry on at 30 to 33.
   */
  public static final int S4 = 29;
  
  /**
   * S6 opens the longest run of positions here: it climbs from 0 through z7 = 33 and U7 = 54,
   * skips 55 and 56, and ends at c8 = 64.
   */
  public static final int S6 = 0;
  
  public static final int S7 = 52;
  
  public static final int T = 3;
  
  public static final int T0 = 23;
  
  public static final int T1 = 0;
  
  public static final int T2 = 4;
  
  public static final int T3 = 1;
  
  public static final int T4 = 30;
  
  public static final int T6 = 1;
  
  public static final int T7 = 53;
  
  public static final int U = 4;
  
  public static final int U0 = 24;
  
  public static final int U1 = 1;
  
  public static final int U2 = 5;
  
  public static final int U3 = 2;
  
  public static final int U4 = 31;
  
  public static final int U6 = 2;
  
  public static final int U7 = 54;
  
  public static final int V = 5;
  
  public static final int V0 = 25;
  
  public static final int V2 = 6;
  
  public static final int V4 = 32;
  
  public static final int V6 = 3;
  
  /**
   * V7 = 57 follows U7 = 54, the one break in the run from S6. A position computed as an offset
   * from U7 would land on 55 or 56, neither of which has a constant.
   */
  public static final int V7 = 57;
  
  public static final int W = 6;
  
  public static final int W0 = 26;
  
  /**
   * W1 through i2 count 0 to 12. j2 and k2 then jump to 15 and 16, so 13 and 14 have no constant.
   */
  public static final int W1 = 0;
  
  public static final int W2 = 7;
  
  public static final int W3 = 0;
  
  public static final int W4 = 33;
  
  public static final int W6 = 4;
  
  public static final int W7 = 58;
  
  public static final int X = 7;
  
  public static final int X0 = 27;
  
  public static final int X1 = 1;
  
  public static final int X2 = 8;
  
  public static final int X3 = 1;
  
  public static final int X6 = 5;
  
  public static final int X7 = 59;
  
  public static final int Y = 8;
  
  public static final int Y0 = 28;
  
  public static final int Y1 = 2;
  
  public static final int Y2 = 9;
  
  public static final int Y3 = 2;
  
  public static final int Y6 = 6;
  
  public static final int Y7 = 60;
  
  public static final int Z0 = 29;
  
  public static final int Z1 = 3;
  
  public static final int Z2 = 10;
  
  public static final int Z6 = 7;
  
  public static final int Z7 = 61;
  
  public static final int a1 = 30;
  
  public static final int a2 = 4;
  
  public static final int a3 = 11;
  
  public static final int a7 = 8;
  
  public static final int a8 = 62;
  
  public static final int b1 = 31;
  
  public static final int b2 = 5;
  
  public static final int b3 = 12;
  
  public static final int b4 = 0;
  
  /**
   * b6 through A6 count 0 to 25 with no gap, 26 positions. A table read with all of them needs at
   * least 26 ids.
   */
  public static final int b6 = 0;
  
  public static final int b7 = 9;
  
  public static final int b8 = 63;
  
  /**
   * c0 through t0 count 0 to 17 in name order, 18 positions. The next plain int by name, x0,
   * starts a fresh count at 0 rather than continuing at 18.
   */
  public static final int c0 = 0;
  
  public static final int c1 = 32;
  
  public static final int c2 = 6;
  
  public static final int c3 = 13;
  
  public static final int c4 = 1;
  
  public static final int c6 = 1;
  
  public static final int c7 = 10;
  
  /**
   * c8 = 64 is the largest position constant here, so a table indexed by it must hold at least 65
   * ids. C, F2 and R6 are long enough; R6 holds exactly 65.
   */
  public static final int c8 = 64;
  
  public static final int d0 = 1;
  
  public static final int d1 = 33;
  
  public static final int d2 = 7;
  
  public static final int d3 = 14;
  
  public static final int d4 = 2;
  
  public static final int d5 = 0;
  
  public static final int d6 = 2;
  
  public static final int d7 = 11;
  
  public static final int e0 = 2;
  
  public static final int e1 = 34;
  
  public static final int e2 = 8;
  
  public static final int e3 = 15;
  
  public static final int e6 = 3;
  
  public static final int e7 = 12;
  
  public static final int e8 = 0;
  
  public static final int f0 = 3;
  
  public static final int f1 = 35;
  
  public static final int f2 = 9;
  
  public static final int f3 = 16;
  
  public static final int f6 = 4;
  
  public static final int f7 = 13;
  
  public static final int f8 = 1;
  
  public static final int g0 = 4;
  
  public static final int g1 = 36;
  
  public static final int g2 = 10;
  
  public static final int g3 = 19;
  
  public static final int g6 = 5;
  
  public static final int g7 = 14;
  
  public static final int g8 = 2;
  
  public static final int h0 = 5;
  
  public static final int h1 = 37;
  
  public static final int h2 = 11;
  
  public static final int h3 = 20;
  
  public static final int h6 = 6;
  
  public static final int h7 = 15;
  
  public static final int i0 = 6;
  
  /**
   * i1 is 39, directly after h1 = 37, so 38 has no constant in the run from x0. j1 and k1 carry on
   * at 40 and 41.
   */
  public static final int i1 = 39;
  
  public static final int i2 = 12;
  
  public static final int i5 = 0;
  
  public static final int i6 = 7;
  
  public static final int i7 = 16;
  
  public static final int j0 = 7;
  
  public static final int j1 = 40;
  
  public static final int j2 = 15;
  
  public static final int j3 = 0;
  
  public static final int j6 = 8;
  
  public static final int j7 = 17;
  
  public static final int k0 = 8;
  
  public static final int k1 = 41;
  
  public static final int k2 = 16;
  
  public static final int k3 = 1;
  
  public static final int k5 = 0;
  
  public static final int k6 = 9;
  
  public static final int k7 = 18;
  
  /**
   * l through s count 0 to 7. v, w and x, the next plain ints by name, restart at 0, 1 and 2.
   */
  public static final int l = 0;
  
  public static final int l0 = 9;
  
  public static final int l3 = 2;
  
  public static final int l6 = 10;
  
  public static final int l7 = 19;
  
  public static final int m = 1;
  
  public static final int m0 = 10;
  
  /**
   * m1 to s1 count 0 to 6, u1 to w1 count 0 to 2, and y1 and z1 count 0 and 1. These are three
   * short runs, each restarting at zero, and the names between them are arrays.
   */
  public static final int m1 = 0;
  
  /**
   * m2 is 0 and o2 is 2, and no constant holds 1. The name between them, n2, is an array. p2 = 3
   * continues the count.
   */
  public static final int m2 = 0;
  
  public static final int m6 = 11;
  
  public static final int m7 = 20;
  
  public static final int n = 2;
  
  public static final int n0 = 11;
  
  public static final int n1 = 1;
  
  /**
   * n3 starts at 1, not 0; m3, the name before it, is an array. The count reaches 4 at q3 and
   * jumps to 6 at r3, so 0 and 5 have no constant in this run.
   */
  public static final int n3 = 1;
  
  /**
   * n5 through w5 count 0 to 9 with no gap, ten positions.
   */
  public static final int n5 = 0;
  
  public static final int n6 = 12;
  
  public static final int n7 = 21;
  
  public static final int o = 3;
  
  public static final int o0 = 12;
  
  public static final int o1 = 2;
  
  public static final int o2 = 2;
  
  public static final int o3 = 2;
  
  public static final int o5 = 1;
  
  public static final int o6 = 13;
  
  public static final int o7 = 22;
  
  public static final int p = 4;
  
  public static final int p0 = 13;
  
  public static final int p1 = 3;
  
  public static final int p2 = 3;
  
  public static final int p3 = 3;
  
  public static final int p5 = 2;
  
  public static final int p6 = 14;
  
  public static final int p7 = 23;
  
  public static final int q = 5;
  
  public static final int q0 = 14;
  
  public static final int q1 = 4;
  
  public static final int q3 = 4;
  
  public static final int q5 = 3;
  
  public static final int q6 = 15;
  
  public static final int q7 = 24;
  
  public static final int r = 6;
  
  public static final int r0 = 15;
  
  public static final int r1 = 5;
  
  public static final int r3 = 6;
  
  public static final int r4 = 0;
  
  public static final int r5 = 4;
  
  public static final int r6 = 16;
  
  public static final int r7 = 25;
  
  public static final int s = 7;
  
  public static final int s0 = 16;
  
  public static final int s1 = 6;
  
  public static final int s3 = 7;
  
  public static final int s4 = 1;
  
  public static final int s5 = 5;
  
  public static final int s6 = 17;
  
  public static final int s7 = 26;
  
  public static final int t0 = 17;
  
  public static final int t2 = 0;
  
  public static final int t3 = 8;
  
  public static final int t4 = 2;
  
  public static final int t5 = 6;
  
  public static final int t6 = 18;
  
  public static final int t7 = 27;
  
  public static final int u1 = 0;
  
  public static final int u2 = 1;
  
  public static final int u3 = 9;
  
  public static final int u4 = 3;
  
  public static final int u5 = 7;
  
  public static final int u6 = 19;
  
  public static final int u7 = 28;
  
  public static final int v = 0;
  
  public static final int v1 = 1;
  
  public static final int v2 = 2;
  
  public static final int v4 = 4;
  
  public static final int v5 = 8;
  
  public static final int v6 = 20;
  
  public static final int v7 = 29;
  
  public static final int w = 1;
  
  public static final int w1 = 2;
  
  /**
   * w3 through F3 count 0 to 9 without a break.
   */
  public static final int w3 = 0;
  
  public static final int w4 = 5;
  
  public static final int w5 = 9;
  
  public static final int w6 = 21;
  
  public static final int w7 = 30;
  
  public static final int x = 2;
  
  /**
   * x0 and y0 hold 0 and 1. From z0 the run continues up to k1 = 41.
   */
  public static final int x0 = 0;
  
  public static final int x3 = 1;
  
  public static final int x4 = 6;
  
  public static final int x6 = 22;
  
  public static final int x7 = 31;
  
  public static final int y0 = 1;
  
  public static final int y1 = 0;
  
  public static final int y3 = 2;
  
  public static final int y4 = 7;
  
  /**
   * y5 through E5 count 0 to 6 before the jump at F5.
   */
  public static final int y5 = 0;
  
  public static final int y6 = 23;
  
  public static final int y7 = 32;
  
  /**
   * z0 is 3, not 2, so this run has no constant for 2. From A0 = 4, each name steps up by one
   * until h1 = 37.
   */
  public static final int z0 = 3;
  
  public static final int z1 = 1;
  
  public static final int z3 = 3;
  
  public static final int z4 = 8;
  
  public static final int z5 = 1;
  
  public static final int z6 = 24;
  
  public static final int z7 = 33;
  
  /**
   * Four ascending ids starting with 16843161, the same value that ends i and makes up all of V5.
   */
  public static final int[] j = new int[] { 16843161, 16843849, 16843850, 16843851 };
  
  /**
   * Eight ids. The one at position 3, 2130969050, is the id Q1 holds alone.
   */
  public static final int[] k = new int[] {
      16842964, 16843919, 16844096, 2130969050, 2130969080, 2130969368, 2130969369, 2130969769
    };
  
  public static final int[] t = new int[] { 2130969763, 2130969764, 2130969766, 2130969767 };
  
  public static final int[] u = new int[] { 2130969362, 2130969363, 2130969364 };
  
  public static final int[] y = new int[] { 16843033, 2130969754, 2130969927, 2130969928 };
  
  public static final int[] z = new int[] { 16843074, 2130969923, 2130969924, 2130969925 };
  
  public static final int[] A = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
  
  public static final int[] B = new int[] {
      16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130969029, 2130969030, 
      2130969031, 2130969032, 2130969034, 2130969035, 2130969036, 2130969037, 2130969056, 2130969111, 
      2130969146, 2130969155, 2130969282, 2130969371, 2130969842, 2130969898
    };
  
  /**
   * Its first two ids are below 2130968579, its third; the rest ascend from there. It holds far
   * more than 65 ids, so every position constant in the file falls within its range.
   */
  public static final int[] C = new int[] {
      16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 
      2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 
      2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 
      2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 
      2130968610, 2130968611, 2130968615, 2130968620, 2130968621, 2130968622, 2130968623, 2130968645, 
      2130968712, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968744, 2130968745, 
      2130968786, 2130968795, 2130968854, 2130968855, 2130968856, 2130968858, 2130968859, 2130968860, 
      2130968861, 2130968879, 2130968881, 2130968892, 2130968935, 2130968999, 2130969004, 2130969005, 
      2130969018, 2130969023, 2130969041, 2130969042, 2130969046, 2130969047, 2130969049, 2130969185, 
      2130969205, 2130969374, 2130969375, 2130969376, 2130969377, 2130969380, 2130969381, 2130969382, 
      2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969584, 2130969585, 
      2130969586, 2130969619, 2130969621, 2130969666, 2130969668, 2130969669, 2130969670, 2130969699, 
      2130969704, 2130969706, 2130969707, 2130969746, 2130969747, 2130969799, 2130969865, 2130969867, 
      2130969868, 2130969869, 2130969871, 2130969872, 2130969873, 2130969874, 2130969886, 2130969887, 
      2130969946, 2130969947, 2130969949, 2130969950, 2130969983, 2130970007, 2130970008, 2130970009, 
      2130970010, 2130970011, 2130970012, 2130970013, 2130970014, 2130970015, 2130970016
    };
  
  public static final int[] D = new int[] {
      2130968653, 2130968663, 2130968664, 2130968666, 2130968667, 2130968668, 2130969187, 2130969188, 
      2130969467, 2130969558, 2130969980, 2130969981
    };
  
  public static final int[] Q = new int[] {
      16843065, 2130969175, 2130969216, 2130969489, 2130969718, 2130969720, 2130969958, 2130969961, 
      2130969963
    };
  
  public static final int[] Z = new int[] {
      2130968661, 2130969050, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969178, 
      2130969548, 2130969576, 2130969578, 2130969579
    };
  
  public static final int[] a0 = new int[] { 16843072, 2130969248 };
  
  public static final int[] b0 = new int[] {
      16843039, 16843040, 16843840, 2130968661, 2130968696, 2130968697, 2130968698, 2130968699, 
      2130968700, 2130968702, 2130968703, 2130968704, 2130969162, 2130969576, 2130969578, 2130969579, 
      2130969582, 2130969711, 2130969714
    };
  
  public static final int[] u0 = new int[] { 2130968629 };
  
  public static final int[] v0 = new int[] {
      16843071, 16843072, 2130968763, 2130968764, 2130968765, 2130968767, 2130968768, 2130968769, 
      2130968925, 2130968926, 2130968928, 2130968929, 2130968931
    };
  
  /**
   * 42 ascending ids with valid positions 0 to 41. The first seven come before 2130968789, its
   * first id of the higher group.
   */
  public static final int[] w0 = new int[] {
      16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968789, 2130968790, 
      2130968793, 2130968794, 2130968796, 2130968797, 2130968798, 2130968800, 2130968801, 2130968802, 
      2130968803, 2130968804, 2130968805, 2130968806, 2130968811, 2130968812, 2130968813, 2130968815, 
      2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130969068, 
      2130969176, 2130969192, 2130969197, 2130969682, 2130969711, 2130969714, 2130969726, 2130969888, 
      2130969904
    };
  
  public static final int[] l1 = new int[] { 2130968788, 2130968807, 2130968808, 2130968809, 2130969708, 2130969734, 2130969736 };
  
  public static final int[] t1 = new int[] { 2130969217, 2130969221, 2130969222 };
  
  public static final int[] x1 = new int[] { 2130968829, 2130968832 };
  
  public static final int[] A1 = new int[] { 2130968830, 2130969455, 2130969709 };
  
  public static final int[] E1 = new int[] {
      2130968844, 2130968845, 2130968846, 2130968932, 2130969082, 2130969083, 2130969084, 2130969085, 
      2130969086, 2130969087, 2130969088, 2130969089, 2130969096, 2130969157, 2130969471, 2130969689, 
      2130969691, 2130969770, 2130969931, 2130969933, 2130969934, 2130969941, 2130969945
    };
  
  public static final int[] F1 = new int[] { 2130969291, 2130969292 };
  
  public static final int[] G1 = new int[] { 16843173, 16843551, 16844359, 2130968630, 2130969278 };
  
  public static final int[] H1 = new int[] { 16843015, 2130968739, 2130968746, 2130968747 };
  
  public static final int[] I1 = new int[] {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 
      16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 
      16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968634, 
      2130968691, 2130968692, 2130968693, 2130968781, 2130968914, 2130968915, 2130969028, 2130969126, 
      2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 
      2130969135, 2130969136, 2130969137, 2130969138, 2130969140, 2130969141, 2130969142, 2130969143, 
      2130969144, 2130969166, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 
      2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 
      2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 
      2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 
      2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 
      2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 
      2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 
      2130969351, 2130969355, 2130969367, 2130969539, 2130969540, 2130969592, 2130969602, 2130969617, 
      2130969660, 2130969661, 2130969662, 2130969966, 2130969968, 2130969970, 2130969990
    };
  
  public static final int[] J1 = new int[] {
      16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 
      16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 
      16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968691, 2130968692, 2130968693, 
      2130968781, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968911, 2130968914, 
      2130968915, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 
      2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969140, 2130969141, 
      2130969142, 2130969143, 2130969144, 2130969166, 2130969284, 2130969293, 2130969294, 2130969295, 
      2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 
      2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 
      2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 
      2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 
      2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 
      2130969336, 2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 
      2130969348, 2130969349, 2130969350, 2130969351, 2130969355, 2130969360, 2130969367
    };
  
  public static final int[] K1 = new int[] { 2130968917, 2130969607 };
  
  public static final int[] L1 = new int[] {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 
      16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 
      16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 
      2130968633, 2130968634, 2130968691, 2130968692, 2130968693, 2130968781, 2130968910, 2130968914, 
      2130968915, 2130968998, 2130969028, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 
      2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 
      2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969166, 2130969293, 2130969294, 
      2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 
      2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 
      2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 
      2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 
      2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969335, 2130969336, 
      2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348, 
      2130969349, 2130969350, 2130969351, 2130969355, 2130969367, 2130969539, 2130969540, 2130969592, 
      2130969602, 2130969617, 2130969662, 2130969968, 2130969970
    };
  
  public static final int[] M1 = new int[] { 2130969277, 2130969768 };
  
  /**
   * Seven ids headed by 16842931, which is also all of b and the first entry of H2.
   */
  public static final int[] N1 = new int[] { 16842931, 2130969288, 2130969289, 2130969290, 2130969339, 2130969353, 2130969354 };
  
  public static final int[] O1 = new int[] {
      2130968643, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968975, 
      2130968976, 2130968977, 2130969486
    };
  
  public static final int[] P1 = new int[] {
      2130968640, 2130968641, 2130968690, 2130968853, 2130969033, 2130969161, 2130969745, 2130969911
    };
  
  /**
   * Its single id also appears in a, k, Z, R1, V1, O2, o4, q4 and J5, each time in a separate
   * array.
   */
  public static final int[] Q1 = new int[] { 2130969050 };
  
  public static final int[] R1 = new int[] { 2130968843, 2130969050, 2130969090, 2130969176, 2130969726, 2130969731 };
  
  public static final int[] S1 = new int[] { 2130968694, 2130968695 };
  
  public static final int[] V1 = new int[] {
      16842766, 2130968661, 2130968662, 2130968709, 2130969050, 2130969068, 2130969102, 2130969103, 
      2130969176, 2130969190, 2130969469, 2130969657, 2130969682, 2130969711, 2130969714, 2130969726, 
      2130969977
    };
  
  /**
   * Its single id is also position 0 of S1, which adds one more id after it.
   */
  public static final int[] l2 = new int[] { 2130968694 };
  
  public static final int[] n2 = new int[] { 2130968982, 2130969189, 2130969265, 2130969372, 2130969570, 2130969982 };
  
  public static final int[] q2 = new int[] {
      2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153
    };
  
  public static final int[] r2 = new int[] {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130969145, 2130969154, 2130969155, 2130969156, 
      2130969975
    };
  
  public static final int[] s2 = new int[] { 16843017, 16843264, 2130969158 };
  
  public static final int[] w2 = new int[] {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 
      16844049, 16844050, 16844051
    };
  
  public static final int[] x2 = new int[] { 16843173, 16844052 };
  
  public static final int[] y2 = new int[] {
      2130968632, 2130968706, 2130968729, 2130968934, 2130968960, 2130969206, 2130969207, 2130969208, 
      2130969209, 2130969574, 2130969684, 2130969685, 2130969686, 2130969999
    };
  
  /**
   * Its four ids also appear back to back, in the same order, inside b0.
   */
  public static final int[] z2 = new int[] { 2130969576, 2130969578, 2130969579, 2130969582 };
  
  public static final int[] A2 = new int[] {
      16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 
      16843560, 16843770, 16843840, 2130968967, 2130969160, 2130969539, 2130969541, 2130969966, 2130969968, 
      2130969970
    };
  
  /**
   * B2 and D2 both hold 21 ids and agree at positions 0 to 15. B2's last five are 2130970001 to
   * 2130970005 and D2's are 2130970000 to 2130970004, so a position above 15 reads different ids
   * in the two.
   */
  public static final int[] B2 = new int[] {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 
      16843840, 2130968967, 2130969160, 2130969539, 2130969541, 2130969968, 2130969970, 2130970001, 
      2130970002, 2130970003, 2130970004, 2130970005
    };
  
  public static final int[] C2 = new int[] {
      2130968967, 2130969028, 2130969160, 2130969275, 2130969541, 2130969592, 2130969595, 2130969596, 
      2130969597, 2130969598, 2130969737, 2130969968
    };
  
  public static final int[] D2 = new int[] {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 
      16843840, 2130968967, 2130969160, 2130969539, 2130969541, 2130969968, 2130969970, 2130970000, 
      2130970001, 2130970002, 2130970003, 2130970004
    };
  
  public static final int[] E2 = new int[] {
      2130969160, 2130969541, 2130969542, 2130969543, 2130969561, 2130969563, 2130969564, 2130969972, 
      2130969973, 2130969974, 2130969986, 2130969987, 2130969988
    };
  
  public static final int[] F2 = new int[] {
      16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 
      2130968691, 2130968692, 2130968693, 2130968781, 2130968914, 2130968915, 2130969166, 2130969293, 
      2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 
      2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 
      2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 
      2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 
      2130969326, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 
      2130969335, 2130969336, 2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346, 
      2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969355, 2130969367, 2130969468, 
      2130969473, 2130969488, 2130969492
    };
  
  public static final int[] G2 = new int[] {
      16842927, 16842948, 16843046, 16843047, 16843048, 2130969013, 2130969021, 2130969483, 2130969724
    };
  
  public static final int[] H2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
  
  public static final int[] I2 = new int[] { 2130969210, 2130969218 };
  
  public static final int[] J2 = new int[] { 16843436, 16843437 };
  
  public static final int[] K2 = new int[] { 2130968654, 2130968655, 2130968656, 2130968657 };
  
  public static final int[] L2 = new int[] { 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432 };
  
  public static final int[] M2 = new int[] { 16843296 };
  
  public static final int[] O2 = new int[] {
      16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661, 2130968662, 2130968943, 
      2130969050, 2130969191, 2130969193, 2130969194, 2130969195, 2130969198, 2130969199, 2130969682, 
      2130969711, 2130969714, 2130969771, 2130969772
    };
  
  public static final int[] i3 = new int[] { 2130968787, 2130969708, 2130969736 };
  
  public static final int[] m3 = new int[] {
      16843277, 2130968978, 2130968979, 2130968980, 2130968981, 2130969555, 2130969667, 2130970017, 
      2130970018, 2130970019
    };
  
  public static final int[] v3 = new int[] {
      16843191, 16843192, 16843193, 16843194, 2130969246, 2130969258, 2130969259, 2130969266, 
      2130969267, 2130969271
    };
  
  public static final int[] G3 = new int[] {
      16843237, 2130968766, 2130968789, 2130968791, 2130968792, 2130968793, 2130969682, 2130969711, 
      2130969714, 2130969765, 2130969771, 2130969772
    };
  
  /**
   * Same two ids in the same order as L3, held in a separate array.
   */
  public static final int[] H3 = new int[] { 2130968746, 2130969978 };
  
  public static final int[] K3 = new int[] { 2130969014, 2130969019, 2130969020, 2130969022 };
  
  public static final int[] L3 = new int[] { 2130968746, 2130969978 };
  
  /**
   * These two ids also sit side by side in b0, w0, V1, O2, G3, x5, q4 and R6.
   */
  public static final int[] O3 = new int[] { 2130969711, 2130969714 };
  
  /**
   * R3 and V3 differ only at position 0. Positions 1 and 2 hold 16844159 and 2130969371 in both.
   */
  public static final int[] R3 = new int[] { 16843958, 16844159, 2130969371 };
  
  public static final int[] V3 = new int[] { 16842804, 16844159, 2130969371 };
  
  public static final int[] Z3 = new int[] { 2130968831, 2130969276 };
  
  public static final int[] a4 = new int[] { 2130969548, 2130969782, 2130969932 };
  
  /**
   * Five of these six ids reappear in f4, but 16843232 does not. Position 0 already differs
   * between the two (16842766 here, 16842754 in f4).
   */
  public static final int[] e4 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
  
  public static final int[] f4 = new int[] {
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 
      16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968631, 2130968918, 
      2130969198, 2130969199, 2130969560, 2130969719, 2130969952
    };
  
  public static final int[] g4 = new int[] {
      16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969656, 2130969773
    };
  
  public static final int[] h4 = new int[] { 2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498 };
  
  public static final int[] i4 = new int[] {
      2130968633, 2130968634, 2130969028, 2130969538, 2130969540, 2130969592, 2130969660, 2130969661, 
      2130969662, 2130969968
    };
  
  public static final int[] j4 = new int[] { 2130969562, 2130969565 };
  
  public static final int[] k4 = new int[] { 2130968637, 2130968962, 2130969284, 2130969516, 2130969539, 2130969727 };
  
  public static final int[] l4 = new int[] { 2130968991, 2130969285 };
  
  public static final int[] m4 = new int[] { 2130969839, 2130969840, 2130969841 };
  
  public static final int[] n4 = new int[] { 16843093, 16843097, 16843173, 2130969416, 2130969711 };
  
  public static final int[] o4 = new int[] {
      2130968661, 2130969050, 2130969244, 2130969245, 2130969250, 2130969251, 2130969255, 2130969256, 
      2130969257, 2130969269, 2130969270, 2130969271, 2130969281, 2130969484
    };
  
  public static final int[] p4 = new int[] { 2130969169, 2130969253, 2130969485 };
  
  public static final int[] q4 = new int[] {
      16842931, 16842964, 16842973, 16843039, 2130968714, 2130969019, 2130969020, 2130969039, 
      2130969050, 2130969169, 2130969245, 2130969247, 2130969249, 2130969250, 2130969251, 2130969252, 
      2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969268, 
      2130969271, 2130969272, 2130969484, 2130969711, 2130969714, 2130969774, 2130969775, 2130969776, 
      2130969777, 2130969953
    };
  
  public static final int[] X4 = new int[] { 2130968825, 2130969838 };
  
  public static final int[] Y4 = new int[] {
      2130968644, 2130969025, 2130969026, 2130969027, 2130969370, 2130969464, 2130969472, 2130969544, 
      2130969553, 2130969567, 2130969683, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 
      2130969954, 2130969955, 2130969956
    };
  
  public static final int[] Z4 = new int[] { 16843126, 16843465, 2130969573 };
  
  public static final int[] a5 = new int[] { 2130969762 };
  
  public static final int[] b5 = new int[] { 16842972, 16843551, 2130969327, 2130969539, 2130969990 };
  
  /**
   * Its single id is also position 1 of A1.
   */
  public static final int[] c5 = new int[] { 2130969455 };
  
  public static final int[] e5 = new int[] { 2130969490, 2130969979 };
  
  public static final int[] f5 = new int[] { 2130969575, 2130969581 };
  
  public static final int[] g5 = new int[] {
      16842948, 16842987, 16842993, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 
      2130969286, 2130969680, 2130969744, 2130969755
    };
  
  public static final int[] h5 = new int[] { 2130969228 };
  
  public static final int[] j5 = new int[] { 2130968701 };
  
  public static final int[] l5 = new int[] {
      16842970, 16843039, 16843296, 16843364, 2130968833, 2130968909, 2130968992, 2130969165, 
      2130969200, 2130969283, 2130969663, 2130969664, 2130969697, 2130969698, 2130969778, 2130969789, 
      2130969991
    };
  
  public static final int[] m5 = new int[] {
      2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968944, 2130968945, 2130968946, 
      2130968947, 2130968948
    };
  
  public static final int[] x5 = new int[] {
      2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130969711, 
      2130969714, 2130969771, 2130969772
    };
  
  public static final int[] H5 = new int[] {
      16842766, 16842788, 16843078, 16843486, 16843487, 2130969167, 2130969168, 2130969279, 2130969280, 
      2130969912, 2130969913, 2130969914, 2130969915, 2130969916, 2130969920, 2130969921, 2130969922, 
      2130969926, 2130969958, 2130969959, 2130969960, 2130969962
    };
  
  public static final int[] I5 = new int[] { 2130969741, 2130969742, 2130969743 };
  
  public static final int[] J5 = new int[] {
      16843039, 2130968613, 2130968635, 2130968658, 2130968661, 2130968662, 2130969050, 2130969465
    };
  
  public static final int[] S5 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969620 };
  
  public static final int[] T5 = new int[] { 16842960, 2130968916 };
  
  /**
   * Entry for entry the same as h, in a separate array.
   */
  public static final int[] U5 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  
  /**
   * One id, 16843161, also found in i and at position 0 of j.
   */
  public static final int[] V5 = new int[] { 16843161 };
  
  public static final int[] W5 = new int[] { 2130968993 };
  
  public static final int[] X5 = new int[] {
      16843044, 16843045, 16843074, 2130969729, 2130969748, 2130969795, 2130969796, 2130969800, 
      2130969917, 2130969918, 2130969919, 2130969957, 2130969964, 2130969965
    };
  
  /**
   * Its single id, 2130969978, is also the last entry of H3 and of L3.
   */
  public static final int[] Y5 = new int[] { 2130969978 };
  
  public static final int[] Z5 = new int[] { 16842754, 16842994, 16843087 };
  
  /**
   * 26 ascending ids with valid positions 0 to 25. The ids are not consecutive: position 1 is
   * 2130969805, not 2130969804, so no id can be computed by adding a position to the first id.
   */
  public static final int[] a6 = new int[] {
      2130969803, 2130969805, 2130969807, 2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 
      2130969813, 2130969814, 2130969815, 2130969816, 2130969819, 2130969820, 2130969821, 2130969822, 
      2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969832, 2130969834, 
      2130969836, 2130969837
    };
  
  public static final int[] B6 = new int[] {
      16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 
      16843108, 16843692, 16844165, 2130969146, 2130969155, 2130969842, 2130969898
    };
  
  public static final int[] P6 = new int[] { 2130969893 };
  
  /**
   * Holds exactly 65 ids, so its last valid position is 64. The first five come before 2130968718,
   * the first id of its higher group.
   */
  public static final int[] R6 = new int[] {
      16842766, 16842906, 16843039, 16843071, 16843088, 2130968718, 2130968719, 2130968720, 2130968721, 
      2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968954, 
      2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130969060, 2130969061, 2130969062, 
      2130969063, 2130969064, 2130969065, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 
      2130969076, 2130969077, 2130969081, 2130969171, 2130969172, 2130969173, 2130969174, 2130969181, 
      2130969182, 2130969183, 2130969184, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591, 
      2130969604, 2130969605, 2130969606, 2130969653, 2130969654, 2130969655, 2130969711, 2130969714, 
      2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969786, 2130969787, 2130969788
    };
  
  public static final int[] d8 = new int[] { 16842804, 2130969066, 2130969067 };
  
  public static final int[] h8 = new int[] {
      16842927, 16843072, 2130968740, 2130968841, 2130968842, 2130968919, 2130968920, 2130968921, 
      2130968922, 2130968923, 2130968924, 2130969390, 2130969391, 2130969466, 2130969484, 2130969546, 
      2130969547, 2130969620, 2130969781, 2130969783, 2130969784, 2130969931, 2130969935, 2130969936, 
      2130969937, 2130969938, 2130969939, 2130969940, 2130969942, 2130969943
    };
  
  public static final int[] i8 = new int[] {
      16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968661
    };
  
  public static final int[] j8 = new int[] {
      16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 
      16843770, 16843840, 2130969966
    };
  
  public static final int[] k8 = new int[] {
      16842960, 2130968651, 2130968912, 2130968913, 2130969044, 2130969285, 2130969536, 2130969592, 
      2130969756, 2130969967, 2130969969
    };
  
  public static final int[] l8 = new int[] { 2130968916, 2130969676, 2130969677, 2130969678, 2130969679 };
  
  public static final int[] m8 = new int[] { 16842752, 16842970, 2130969577, 2130969580, 2130969909 };
  
  public static final int[] n8 = new int[] { 16842964, 2130968661, 2130968662 };
  
  /**
   * Its single id, 16842948, also opens I1, J1, L1, F2 and g5.
   */
  public static final int[] o8 = new int[] { 16842948 };
  
  public static final int[] p8 = new int[] { 16842960, 16842994, 16842995 };
  
  /**
   * Private, so no instance can be created from outside, and nothing in the class calls it.
   */
  private R$styleable() {}
}
