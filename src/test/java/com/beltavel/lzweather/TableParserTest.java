package com.beltavel.lzweather;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Rect;

import com.brarania.TableParser.Parser;

import org.junit.Test;

public class TableParserTest {

    @Test
    public void rowsAndSpansShareTheFrameWithGaps() {
        assertArrayEquals(new Rect[] {new Rect(10, 20, 160, 120), new Rect(170, 20, 320, 120),
                new Rect(10, 130, 320, 230), new Rect(10, 240, 320, 340)},
                Parser.parse("1,1 1,1;2,1;2,1", new Rect(10, 20, 320, 340), 10, 10));
    }

    @Test
    public void tallCellKeepsItsSlotInTheNextRow() {
        assertArrayEquals(new Rect[] {new Rect(0, 0, 100, 100), new Rect(100, 0, 200, 200), new Rect(200, 0, 300, 100),
                new Rect(0, 100, 100, 200), new Rect(200, 100, 300, 200)},
                Parser.parse("1,1 1,2 1,1;1,1 1,1", new Rect(0, 0, 300, 200), 0, 0));
    }

    @Test
    public void doubleSpaceAddsACellAndEmptyRowStaysEmpty() {
        assertArrayEquals(new Rect[] {new Rect(0, 0, 100, 100), new Rect(100, 0, 200, 100), new Rect(200, 0, 300, 100),
                new Rect(0, 200, 200, 300)},
                Parser.parse("1,1  1,1;;2,1", new Rect(0, 0, 300, 300), 0, 0));
    }
}
