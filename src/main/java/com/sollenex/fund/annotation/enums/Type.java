/*
 * Constants naming the Java primitive kinds, plus string, parcelable and object.
 */
package com.sollenex.fund.annotation.enums;

/**
 * 字段类型
 */
public enum Type {

    BOOLEAN,
    BYTE,
    SHORT,
    INT,
    LONG,
    CHAR,
    FLOAT,
    DOUBLE,
    STRING,
    PARCELABLE,
    OBJECT,
}
