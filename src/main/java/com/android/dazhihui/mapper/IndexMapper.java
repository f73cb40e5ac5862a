/*
 * Maps one integer key to another integer through a single conversion method.
 */
package com.android.dazhihui.mapper;

public interface IndexMapper {
    int convert(int key);
}
