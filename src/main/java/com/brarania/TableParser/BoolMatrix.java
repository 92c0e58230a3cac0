/*
 * Keeps a growable grid of booleans stored row by row and indexed as x column and y row. Parser
 * uses it to mark which grid slots are taken. expand pads rows and columns with false and never
 * shrinks the grid. get and set quietly ignore coordinates outside the grid. position is a cursor
 * that Parser's put_cell reads and moves between calls.
 */
package com.brarania.TableParser;

import com.brarania.Point;
import com.brarania.Size;

import java.util.ArrayList;

public class BoolMatrix {
    private ArrayList<ArrayList<Boolean>> lines = new ArrayList<>();     // 布尔矩阵, 每行。 矩阵执行 将锁源连在一起的。      坐标为   x: 列   y:行

    public int line_count() {
        return lines.size();
    }
    public ArrayList<Boolean> line(int row) {
        if (row >= lines.size()) {
            return null;
        }
        return lines.get(row);
    }
    /**
     * Sizes smaller than the current ones are raised to them, so existing marks are kept. New rows
     * start empty and then get padded like the others, so every row ends up ncols wide. For
     * example, a 2x1 grid expanded to (3,2) keeps row 0's two values, adds one false to it, and
     * adds a row of three falses.
     */
    public BoolMatrix expand(int ncols, int nrows) {        // 扩展矩阵
        Size cur_Size = get_size();
        if (ncols < cur_Size.x) {
            ncols = cur_Size.x;
        }
        if (nrows < cur_Size.y) {
            nrows = cur_Size.y;
        }

        // y
        while (lines.size() < nrows) {        // 扩展y
            ArrayList<Boolean> line = new ArrayList<>();
            lines.add(line);
        }
        // x
        for (int i = 0; i < lines.size(); i++) {
            ArrayList<Boolean> line = lines.get(i);
            while (line.size() < ncols) {
                line.add(false);
            }
        }

        return this;
    }
    /**
     * A read outside the grid returns false, so the area past the edge counts as free.
     */
    public boolean get(int x, int y) {
        if (y >= lines.size()) {
            return false;
        }
        ArrayList<Boolean> line = lines.get(y);
        if (x >= line.size()){
            return false;
        }

        return line.get(x);
    }
    public void set(int x, int y, boolean v) {
        if (y >= lines.size()) {
            return ;
        }
        ArrayList<Boolean> line = lines.get(y);
        if (x >= line.size()){
            return ;
        }
        line.set(x, v);
    }
    /**
     * The width comes from the first row only, which works because expand pads every row to the
     * same length.
     */
    public Size get_size() {
        if (lines.size() < 1) {
            return new Size(0,0);
        }

        return new Size(lines.get(0).size(), lines.size());
    }
    /**
     * This cursor marks where put_cell tries the next cell: breaks move it to column 0 of the next
     * row, and each placed cell moves it past its right edge.
     */
    public Point position = new Point(0,0);
    public void dump() {
        System.out.println("--begin--");
        for (int i = 0; i < lines.size(); i++)
        {
            ArrayList<Boolean> line = line(i);
            String s = "";
            for (int j = 0; j < line.size(); j++) {
                s = s + (line.get(j) ? "*":".");
            }
            System.out.println(s);
        }
        System.out.println("--end--");
    }
}
