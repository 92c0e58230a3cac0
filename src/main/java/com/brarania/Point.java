/*
 * Holds a mutable integer x,y coordinate that can print itself and carries four neighbouring Point
 * references, left null by the constructor.
 */
package com.brarania;

public class Point {
    public int x,y;
    public Point(int x,int y) {
        this.x = x;
        this.y = y;
    }
    public void dump() {
        String s = String.format("x:%d, y:%d",x, y);
        System.out.println(s);
    }
    public Point bottom,left,right,top;
}
