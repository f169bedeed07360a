package cn.bridera.tdrXg;

public class NativeGuard {

    public static void start(Object host, Object intent, int mode) {
        System.loadLibrary("android");
        b(host, intent, mode);
    }

    private static native void b(Object host, Object intent, int mode);
}
