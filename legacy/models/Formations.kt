/*
 * Defines the formation pools for each league as shared, mutable companion sets. rookie holds the
 * sixteen groups and blocks holds the twenty-two blocks, while the higher pools add chosen blocks
 * to the groups. The pools built with union are separate copies made at initialization, so later
 * edits to the source sets do not reach them.
 */
package com.renvavik.android.models

class Formations {
    companion object {
        val rookie: MutableSet<Formation> = mutableSetOf(
            /* groups */
            Formation.a, Formation.b, Formation.c, Formation.d, Formation.e, Formation.f,
            Formation.g, Formation.h, Formation.j, Formation.k, Formation.l, Formation.m,
            Formation.n, Formation.o, Formation.p, Formation.q
        )

        /**
         * This is the same set object as rookie, not a copy, so changing either one changes both.
         */
        val randoms: MutableSet<Formation> = rookie

        val blocks: MutableSet<Formation> = mutableSetOf(
            /* blocks */
            Formation.b1, Formation.b2, Formation.b3, Formation.b4, Formation.b5, Formation.b6, Formation.b7,
            Formation.b8, Formation.b9, Formation.b10, Formation.b11, Formation.b12, Formation.b13, Formation.b14,
            Formation.b15, Formation.b16, Formation.b17, Formation.b18, Formation.b19, Formation.b20,
            Formation.b21, Formation.b22
        )

        /**
         * a adds eight blocks to the groups, and aa extends a with eight more, reaching thirty-two
         * of the thirty-eight formations; aaa and open8Way both hold all thirty-eight.
         */
        val a: MutableSet<Formation> = randoms.union(setOf(
            Formation.b2, Formation.b4, Formation.b6, Formation.b7, Formation.b8, Formation.b9, Formation.b19, Formation.b21
        )).toMutableSet()

        val aa: MutableSet<Formation> = a.union(setOf(
            Formation.b1, Formation.b11, Formation.b13, Formation.b14, Formation.b15, Formation.b18, Formation.b20, Formation.b22
        )).toMutableSet()

        val aaa: MutableSet<Formation> = randoms.union(blocks).toMutableSet()

        /**
         * This pool holds the groups plus fifteen of the twenty-two blocks.
         */
        val intermediate8Way: MutableSet<Formation> = randoms.union(setOf(
            /* Intermediate for 8way */
            Formation.b1, Formation.b3, Formation.b4, Formation.b5, Formation.b6, Formation.b7, Formation.b8, Formation.b10,
            Formation.b13, Formation.b14, Formation.b16, Formation.b17, Formation.b18, Formation.b19, Formation.b21
        )).toMutableSet()

        val open8Way: MutableSet<Formation> = randoms.union(blocks).toMutableSet()
    }
}
