/*
 * Fragment that reuses FuncList's behaviour and selects category index 4 through getCatIndex.
 */
package com.beltavel.lzweather.frag;

public class Dynamic extends FuncList {
    public Dynamic()
    {

    }

    @Override
    protected int getCatIndex()
    {
        return 4;
    }
}
