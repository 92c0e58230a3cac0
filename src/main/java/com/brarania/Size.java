package com.brarania;

/**
 * Mutable integer pair: x columns or width, y rows or height.
 */
public class Size {
    public int x,y;
    public Size(int x,int y) {
        this.x = x;
        this.y = y;
    }
}
