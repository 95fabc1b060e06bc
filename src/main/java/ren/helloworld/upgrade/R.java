package ren.helloworld.upgrade;

/**
 * 资源引用文件
 */
public final class R {
    public static final class string{
        public static final int app_name=0x7f0c000e;
    }
}
