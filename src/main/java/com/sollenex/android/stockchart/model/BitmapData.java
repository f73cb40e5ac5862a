/*
 * Describes one trade marker on the chart: a timestamp and a trade-type enum, plus either a bitmap
 * or an x/y position depending on the constructor used.
 */
package com.sollenex.android.stockchart.model;

import android.graphics.Bitmap;

/**
 * 交易标记实体类
 */
public class BitmapData {
    /**
     * Each constructor leaves the other's extra fields null, since every field is an object type.
     */
    public BitmapData(Bitmap bitmap, Enum transactionType, long timestamp) {
        this.bitmap = bitmap;
        this.transactionType = transactionType;
        this.timestamp = timestamp;
    }

    public BitmapData(long timestamp, Enum transactionType, float positionX, float positionY) {
        this.timestamp = timestamp;
        this.transactionType = transactionType;
        this.positionX = positionX;
        this.positionY = positionY;
    }

    public Long timestamp;
    public Enum transactionType;
    public Bitmap bitmap;
    public Float positionX;
    public Float positionY;
}
