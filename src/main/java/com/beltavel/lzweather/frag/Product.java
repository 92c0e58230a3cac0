/*
 * Function list fragment built from the category at index 2.
 */
package com.beltavel.lzweather.frag;

public class Product extends FuncList{

    @Override
    protected int getCatIndex() {
        return 2;
    }
}
