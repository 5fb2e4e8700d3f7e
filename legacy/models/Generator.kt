package com.renvavik.android.models

class Generator {
    var league = 0
    lateinit var stylesInfo: ArrayList<ColumnStyle>
    var stopAt = 3

    var result: ArrayList<Jump> = arrayListOf()

    var bags = hashMapOf<ColumnStyle, MutableSet<Formation>>()
    /**
     * Maps league 0 to 5 onto the formation sets; any other league yields an empty set, so nothing
     * can be drawn.
     */
    private val leagueSet: Set<Formation>
        get() {
            return when (league) {
                0 -> Formations.rookie
                1 -> Formations.a
                2 -> Formations.aa
                3 -> Formations.aaa
                4 -> Formations.intermediate8Way
                5 -> Formations.open8Way
                else -> setOf()
            }
        }

    /**
     * Resets the bags so nothing drawn under a previous league carries over. Leagues outside 0 to
     * 5 keep the previous stopAt.
     */
    fun init(league: Int, stylesInfo: ArrayList<ColumnStyle>) {
        this.bags = hashMapOf()
        this.league = league
        this.stylesInfo = stylesInfo

        // determine stopping point
        this.stopAt = when(league) {
            0, 1 -> 3
            2, 4 -> 4
            3, 5 -> 5
            else -> this.stopAt
        }
    }

    /**
     * Works on clones of the mask jumps so the mask is untouched. Cells already filled in the mask
     * are first taken out of every bag, and empty cells are drawn only while the jump's points
     * stay under stopAt.
     */
    fun generate(mask: ArrayList<Jump>, numberOfJumps: Int): ArrayList<Jump> {
        result = arrayListOf()

        // current result should be an array of columns style (using mask)
        // e.g.: [nil, nil, nil, nil, nil], [.b1, .nil, .nil, nil, nil], [.b2, .nil, .nil, nil, nil] ...
        mask.forEach {
            result.add(it.clone() as Jump)
        }

        // clear the bag using random
        result.forEach { jump ->
            jump.forEachIndexed { eachIndex, it ->
                if(it != null) {
                    removeFromBag(it)
                }
                else {
                    // Points are checked before each draw, and a block adds 2, so a jump can end
                    // at stopAt + 1; with stopAt 3 and 2 points, one more block gives 4.
                    val hasRemainingItemsInPlace = jump.pointsCount() < stopAt
                    if(hasRemainingItemsInPlace) {
                        val style = stylesInfo[eachIndex]
                        jump[eachIndex] = drawItem(style, jump)
                    }
                }
            }
        }

        return result
    }

    /**
     * Reorders the formations within each jump, keeping the null cells where they were: the
     * non-null values from the shuffled copy fill the original non-null positions in order.
     */
    fun shuffle(): ArrayList<Jump> {
        result.forEach { jump ->
            val shuffledJump = jump.clone() as Jump
            shuffledJump.shuffle()

            var shuffledJumpIndex = 0
            val originalJumpIndexes = arrayListOf<Int>()
            jump.forEachIndexed { eachIndex, it ->
                if (it != null) {
                    originalJumpIndexes.add(eachIndex)
                }
            }

            // assign item from shuffled jump
            shuffledJump.forEach { formation ->
                if (formation != null) {
                    jump.set(originalJumpIndexes[shuffledJumpIndex], formation)
                    shuffledJumpIndex += 1
                }
            }
        }

        return result
    }

    /* work with columns */
    private fun drawItem(style: ColumnStyle, jump: Jump): Formation? {
        // no action is required
        if(style == ColumnStyle.NONE) {
            return null
        }

        // first, resolve to collective source of bag
        var newStyle = style
        // Draws from the shared EITHER bag first. If nothing fits there, it falls back to the bag
        // for the column's own style.
        var bag = getBag(ColumnStyle.EITHER)
        // filter returns a new set, so the removal below happens on that copy, and storing it back
        // under newStyle is what records the draw.
        var possibleItems = filter(bag, style, jump) // if wildcard is empty, use particular style

        if(possibleItems.isEmpty()) {
            bag = getBag(style)
            possibleItems = filter(bag, style, jump)
        }
        else {
            // using wildcard, because we need to remove it from right storage
            newStyle = ColumnStyle.EITHER
        }

        // Returns null when both bags are exhausted for this column even after refill, leaving the
        // cell empty.
        if(possibleItems.isEmpty()) {
            print("no possible items available for draw")
            return null
        }

        val item = possibleItems.random()
        bag.remove(item)
        bags[newStyle] = bag

        return item
    }

    private fun removeFromBag(item: Formation) {
        // remove from collective source
        getBag(ColumnStyle.EITHER)
        bags.forEach {
            it.value.remove(item)
        }
    }

    private fun getBag(type: ColumnStyle): MutableSet<Formation> {
        var bag = bags[type]

        // An empty bag refills from the whole league set, so formations can repeat across jumps
        // once a bag runs out.
        if(bag == null || bag.isEmpty()) {
            bag = leagueSet.toMutableSet()
            bag = filter(bag, type, null)
            bags[type] = bag
        }

        return bag
    }

    /**
     * Excludes formations already in the jump, so a jump never repeats one. BLOCK keeps only
     * blocks, RANDOMS keeps only groups, and EITHER and NONE keep everything.
     */
    fun filter(bag: MutableSet<Formation>, style: ColumnStyle, jump: Jump?): MutableSet<Formation> {
        var newBag = bag

        // find out pre-existed items first, if jump is provided
        if(jump != null) {
            val existedItems = mutableSetOf<Formation>()
            jump.forEach { key ->
                if (key != null) {
                    existedItems.add(key)
                }
            }

            // remove existed items
            newBag = bag.subtract(existedItems).toMutableSet()
        }

        when(style) {
            ColumnStyle.BLOCK -> {
                newBag = newBag.intersect(Formations.blocks).toMutableSet() // we must filter out groups
            }

            ColumnStyle.RANDOMS -> {
                newBag = newBag.intersect(Formations.randoms).toMutableSet() // we must filter out blocks
            }

            else -> {
                // break for .either and .none
            }
        }

        return newBag
    }
}
