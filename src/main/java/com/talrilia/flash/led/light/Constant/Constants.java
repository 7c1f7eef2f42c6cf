package com.talrilia.flash.led.light.Constant;

public class Constants {

    // Seconds until the light goes off by itself, 0 for never.
    public static int Time;
    // The strobe's interval in milliseconds and its level, 0 for a steady light.
    public static int TimeForBlink;
    public static int count;
    // Set while the switch is touched or the slider dragged: the strobe stops posting.
    public static boolean removecallbacks;
    public static boolean movecheck_flag;
}
