package org.torbedex.gifview;

public final class R {
    public static final class attr {
        public static final int gif=0x7f010082;
        public static final int paused=0x7f010083;
        public static final int gifViewStyle=0x7f010084;
    }
    public static final class drawable {
        public static final int pause=0x7f02019a;
    }
    public static final class layout {
        public static final int pause=0x7f0300f2;
    }
    public static final class string {
        public static final int pause=0x7f080011;
        public static final int play=0x7f080010;
    }
    public static final class styleable {
        public static final int[] CustomTheme={0x7f010084};
        public static final int[] GifView={0x7f010082, 0x7f010083};
        public static final int GifView_gif=0;
        public static final int GifView_paused=1;
        public static final int CustomTheme_gifViewStyle=0;
    }
    
    public static final class style {
        public static final int Widget_GifView=0x7f09005d;
    }
}
