/*
 * Function list fragment built from the category at index 1.
 */
package com.beltavel.lzweather.frag;

public class Monitor extends FuncList{

    @Override
    protected int getCatIndex() {
        return 1;
    }
}
