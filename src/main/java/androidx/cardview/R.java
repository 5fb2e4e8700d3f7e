package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor = 0x7F0400AB;
        public static final int cardCornerRadius = 0x7F0400AC;
        public static final int cardElevation = 0x7F0400AD;
        public static final int cardMaxElevation = 0x7F0400AF;
        public static final int cardPreventCornerOverlap = 0x7F0400B0;
        public static final int cardUseCompatPadding = 0x7F0400B1;
        public static final int cardViewStyle = 0x7F0400B2;
        public static final int contentPadding = 0x7F040152;
        public static final int contentPaddingBottom = 0x7F040153;
        public static final int contentPaddingLeft = 0x7F040155;
        public static final int contentPaddingRight = 0x7F040156;
        public static final int contentPaddingTop = 0x7F040158;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 0x7F06002E;
        public static final int cardview_light_background = 0x7F06002F;
        public static final int cardview_shadow_end_color = 0x7F060030;
        public static final int cardview_shadow_start_color = 0x7F060031;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7F070056;
        public static final int cardview_default_elevation = 0x7F070057;
        public static final int cardview_default_radius = 0x7F070058;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 0x7F140016;
        public static final int CardView = 0x7F140121;
        public static final int CardView_Dark = 0x7F140122;
        public static final int CardView_Light = 0x7F140123;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CardView = {
            0x0101013F, 0x01010140, 0x7F0400AB, 0x7F0400AC, 0x7F0400AD,
            0x7F0400AF, 0x7F0400B0, 0x7F0400B1, 0x7F040152, 0x7F040153,
            0x7F040155, 0x7F040156, 0x7F040158
        };

        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {}
    }
}
