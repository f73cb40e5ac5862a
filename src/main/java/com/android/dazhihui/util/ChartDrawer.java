/*
 * Static drawing helpers for chart canvases, built around a set of shared Paint objects and a
 * shared text size. The paints are static and shared by every caller, so a color, stroke or size
 * set for one draw carries over to later draws until it is reset. The rectangle helpers take ints
 * in the order left, right, top, bottom, while drawRect takes floats in the order left, top,
 * right, bottom. In the code shown the draw methods have empty bodies and the lookups return 0 or
 * null.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class ChartDrawer {
    /**
     * Paints created with Paint.ANTI_ALIAS_FLAG smooth their edges.
     */
    public static Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Unlike the other paints, created without the anti-alias flag, so lines drawn with it are not
     * smoothed.
     */
    public static Paint paintLine = new Paint();
    public static int sharedTextSize;
    public static Paint paintGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until some code assigns it, so readers must check for null before reading ascent or
     * descent.
     */
    public static android.graphics.Paint.FontMetrics fontMetrics = null;
    public static Paint paintHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Private flags that start false. None of the methods shown read or set them.
     */
    private static boolean isPaintReady = false;
    private static boolean isFontLoaded = false;

    public static void drawText(String text, int x, int y, android.graphics.Paint.Align align, Canvas cavas){}

    /**
     * Coordinates come as left, right, top, bottom, so passing them in Android's usual left, top,
     * right, bottom order swaps right and top.
     */
    public static void drawFrame(int left, int right, int top, int bottom, int color, Canvas canvas){}
    
    public static void drawFrameSimple(int left, int right, int top, int bottom, Canvas canvas){}
    
    /**
     * The only rectangle helper that takes floats in the order left, top, right, bottom.
     */
    public static void drawRect(float left, float top, float right, float bottom, Canvas canvas){}
    
    public static void drawHighlight(int left, int right, int top, int bottom, int color, Canvas canvas){}
    
    public static void drawHighlightSimple(int left, int right, int top, int bottom, Canvas canvas){}
    
    /**
     * Takes the x position, then two y values and two body y values, a height and a color. Keep
     * this argument order when calling it.
     */
    public static void drawCandle(int x, int openY, int closeY, int bodyTopY, int bodyBottomY, int height, int color, Canvas canvas){}
    
    public static void drawBar(int x, int y, int height, int width, int color, int color2, Canvas canvas){}
    
    public static void openPage(Activity activity, Class<?> cls){}
    
    public static Bitmap decodeResource(Resources resource, int resId){
    return null;
    }
    
    public static Bitmap scaleBitmap(Bitmap src, float scaleX, float scaleY){
    return null;
    }

    /**
     * Besides the position, takes an int align code.
     */
    public static void drawBitmap(Bitmap bm, int x, int y, int align, Canvas canvas){}
    
    public static void drawBitmapAt(Bitmap bm, int x, int y, Canvas canvas){}

    public static void drawLine(int x1, int y1, int x2, int y2, int color, Canvas canvas){}

    /**
     * Parameter order is cols, rows, then height before width.
     */
    public static void drawGrid(int cols, int rows, int height, int width, Canvas canvas){}
    
    public static void drawTextWithPaint(String text, int x, int y, android.graphics.Paint.Align align, Canvas canvas, Paint pen){}
    
    public static Bitmap rotateBitmap(Bitmap src, int orientation){
    return null;
    }
    
    /**
     * Returns 0 for any text in the code shown, so a layout sized from it gets zero width.
     */
    public static int measureText(String text){
        return 0;
    }
    
    public static int measureTextWidth(String text, int length){
        return 0;
    }
    
    public static int measureTextWithPaint(String text, Paint pen){
        return 0;
    }
    
    /**
     * Returns 0 for every input in the code shown, with no separate result for text that does not
     * parse.
     */
    public static double parseDouble(String s){
        return 0;
    }

    public static Drawable getDrawable(Resources res, int resId){
        return null;
    }
    
    /**
     * Returns null in the code shown, so callers that concatenate or display the result must
     * handle null.
     */
    public static String formatValue(double value, String format){
        return null;
    }
}
