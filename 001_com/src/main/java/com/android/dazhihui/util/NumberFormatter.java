package com.android.dazhihui.util;

import android.graphics.Canvas;

public class NumberFormatter {
    /**
     * formatMode and precision are static, so a value set by one caller stays in place for all
     * others.
     */
    public static int formatMode;
    public static int precision;
    
    public static int compareVersion(String v1, String v2){
        return 0;
    }
    
    public static String formatDecimal(double value, int decimalPlaces){
        return null;
    }
    
    public static String formatPrice(int price, int decimalPlaces){
        return null;
    }
    
    public static String formatVolume(int volume, int unit, int decimalPlaces){
        return null;
    }
    
    public static String formatText(String text){
        return null;
    }
    
    public static void setTextSize(int size){}
    
    public static void drawTextAt(Canvas canvas, String text, int x, int y, int width, int height){}
    
    public static int getColor(int resId){
        return 0;
    }
    
    public static String formatPercent(int value, int total){
        return null;
    }
    
    public static int getDiff(int a, int b){
        return 0;
    }
    
    public static long getTimestamp(int param){
        return 0;
    }
    
    public static String formatAmount(int amount, int unit){
        return null;
    }
    
    public static String formatDate(int ordinal, int year){
        return null;
    }
    
    public static String formatTime(int ordinal, int hour){
        return null;
    }
}
