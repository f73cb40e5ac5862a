package com.pribevik.supportlib.widget.wheelview.common;

/**
 * One item of a wheel, shown through WheelDataAdapter by its name.
 */
public class WheelData {

    private final String name;

    public WheelData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
