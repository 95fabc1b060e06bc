package com.mivaza.wai.bean;

/**
 * Holds a single int flag, set at construction and read back with getFlag.
 */
public class MyEvent {

    public static final int FLAG_EXIT_SPLASH = 1;

    public static final int FLAG_CONFIRM_MONEY = 1;


    private int flag;

    public MyEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

}
