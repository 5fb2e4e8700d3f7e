/*
 * Lists the formations by their display code: sixteen lettered groups and twenty-two numbered
 * blocks, each keyed by its value string. For a given Discipline, each constant can give a title,
 * an image file name and a display name. Only b13, b17 and b20 under the two 8-way disciplines
 * vary between indoor and outdoor, and only for those does the title or image name carry the
 * discipline's suffix. The companion maps a code string back to its constant and picks the name
 * table for each discipline.
 */
package com.renvavik.android.models

enum class Formation(val value: String) {
    /*groups*/
    a("A"), b("B"), c("C"), d("D"), e("E"), f("F"), g("G"), h("H"), j("J"), k("K"), l("L"), m("M"),
    n("N"), o("O"), p("P"), q("Q"),

    /*blocks*/
    b1("1"), b2("2"), b3("3"), b4("4"), b5("5"), b6("6"), b7("7"), b8("8"), b9("9"), b10("10"),
    b11("11"), b12("12"), b13("13"), b14("14"), b15("15"), b16("16"), b17("17"), b18("18"),
    b19("19"), b20("20"), b21("21"), b22("22");

    /**
     * For a formation that varies, the value is followed by a space and the capitalized suffix, so
     * b13 under an 8-way discipline gives "13 " plus that suffix; all other cases return the bare
     * value, such as "A" or "7".
     */
    fun getTitle(discipline: Discipline): String {
        return if(!variesIndoorOutdoor(discipline)) {
            value
        } else {
            "$value ${discipline.indoorOutdoorSuffix.capitalize()}"
        }
    }

    /**
     * This is true only when the formation varies and the suffix has at least one character, so a
     * varying formation with an empty suffix reports false.
     */
    fun hasSuffix(discipline: Discipline): Boolean {
        return variesIndoorOutdoor(discipline) && discipline.indoorOutdoorSuffix.length > 0
    }

    /**
     * The name is built as value, then the discipline's image suffix, then an optional underscore
     * plus the indoor/outdoor suffix, then ".webp". For example, b20 under an 8-way discipline
     * gets "_" and the suffix before the extension, while b5 never does.
     */
    fun getImageName(discipline: Discipline): String {
        val suffix = if(!variesIndoorOutdoor(discipline)) {
            ""
        } else {
            "_${discipline.indoorOutdoorSuffix}"
        }
        return "$value${discipline.imageNameSuffix}${suffix}.webp"
    }

    /**
     * The when covers every Discipline with no else branch, so adding a Discipline constant stops
     * this from compiling until it is handled here and in getName.
     */
    private fun variesIndoorOutdoor(discipline: Discipline): Boolean {
        return when(discipline) {
            Discipline._4way -> false
            Discipline._8wayIndoor, Discipline._8wayOutdoor -> {
                when(this) {
                    b13, b17, b20 -> true
                    else -> false
                }
            }
        }
    }

    companion object {
        /**
         * The lookup is built once from every constant; values are unique, so each code maps to
         * exactly one formation. fromString returns null for any unknown code, such as "I" or
         * "23".
         */
        private val map = values().associateBy(Formation::value)
        fun fromString(type: String) = map[type]

        /**
         * Only the 8-way tables use "#" as a line marker, so "Donut Flake,#Donut Flake" becomes
         * two lines; 4-way names embed the newline directly.
         */
        fun getName(value: Formation, discipline: Discipline): String {
            return when(discipline) {
                Discipline._4way -> value.getName4Way()
                Discipline._8wayOutdoor -> value.getName8Way()
                Discipline._8wayIndoor -> value.getName8WayIndoor()
            }.replace("#", "\n")
        }

        /**
         * The when lists all thirty-eight constants without an else, so any new constant must be
         * given a name in each table.
         */
        private fun Formation.getName4Way(): String {
            return when (this) {
                /* groups */
                a -> "Unipod"
                b -> "Stairstep Diamond"
                c -> "Murphy Flake"
                d -> "Yuan"
                e -> "Meeker"
                f -> "Open Accordian"
                g -> "Cataccord"
                h -> "Bow"
                j -> "Doughnut"
                k -> "Hook"
                l -> "Adder"
                m -> "Star"
                n -> "Crank"
                o -> "Satellite"
                p -> "Sidebody"
                q -> "Phalanx"

                /* blocks */
                b1 -> "Molar, Molar"
                b2 -> "Sidebody Doughnut,\nSideflake Doughnut"
                b3 -> "Sideflake Opal, Turf"
                b4 -> "Monopod, Monopod"
                b5 -> "Opal, Opal"
                b6 -> "Stardian, Stardian"
                b7 -> "Sidebuddies,\nSidebuddies"
                b8 -> "Canadian Tee,\nCanadian Tee"
                b9 -> "Cat+Accordian,\nCat+Accordian"
                b10 -> "Diamond, Bunyip"
                b11 -> "Photon, Photon"
                b12 -> "Bundy, Bundy"
                b13 -> "Mixed Accordion,\nMixed Accordion"
                b14 -> "Bipole, Bipole"
                b15 -> "Caterpillar,\nCaterpillar"
                b16 -> "Compressed, Box"
                b17 -> "Danish Tee, Murphy"
                b18 -> "Zircon, Zircon"
                b19 -> "Ritz, Icepick"
                b20 -> "Piver, Viper"
                b21 -> "Zig Zag, Marquis"
                b22 -> "Tee, Chinese Tee"
            }
        }

        private fun Formation.getName8Way(): String {
            return when (this) {
                /* groups */
                a -> "Caterpillar"
                b-> "Stairstep"
                c-> "Hour Glass"
                d-> "Hope Diamond"
                e-> "Rubik"
                f-> "Diamond Flake"
                g-> "Arrowhead"
                h-> "Iriquois"
                j-> "Springbok"
                k-> "Double Meekers"
                l-> "Open Facing Diamond"
                m-> "Double Spiders"
                n-> "Zipper Flake"
                o-> "Compressed Accordian"
                p-> "Venus"
                q-> "Compass"

                /* blocks */
                b1 -> "Donut Flake,#Donut Flake"
                b2 -> "Swiss Bear,#Swiss Bear"
                b3 -> "Double Chinese Tees,#Double Donut"
                b4 -> "Snowflake,#Snowflake"
                b5 -> "Crank, Crank"
                b6 -> "Star, Star"
                b7 -> "Nacho, Nacho"
                b8 -> "Frisbee, Frisbee"
                b9 -> "Taj, Mahal"
                b10 -> "Donut, Donut"
                b11 -> "Norwegian Box,#Norwegian Donut"
                b12 -> "Stereo Bipoles,#Stereo Bipoles"
                b13 -> "Double Satellite,#Double Satellite"
                b14 -> "Zippered Opals,#Zippered Opals"
                b15 -> "Zippers,#Double Yuan"
                b16 -> "Canadian Tees,#Monopods"
                b17 -> "Buzzard, Buzzard"
                b18 -> "Sidebody Donut,#Sidebody Donut"
                b19 -> "Compressed Diamonds,#Compressed Diamonds"
                b20 -> "Cat Diamond,#Cat Accordian"
                b21 -> "Free Bear, Eye"
                b22 -> "Old Bone,#Compressed Starstep Diamond"
            }
        }

        /**
         * The indoor table differs from the outdoor one only for b20; every other formation falls
         * back to its outdoor name.
         */
        private fun Formation.getName8WayIndoor(): String {
            return when (this) {
                b20 -> "Donut Cross,#Donut Cross"
                else -> this.getName8Way()
            }
        }
    }
}
