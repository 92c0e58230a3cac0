/*
 * Turns a text grid spec into Android Rects laid out inside a bounding Rect. parse splits the spec
 * into cells, with a break marker after each ';' row. It then puts each cell on a BoolMatrix, in
 * order, at the first free block found by scanning right from the shared cursor. Next it measures
 * the occupied extent and divides totalSize into equal slots separated by hGap and vGap. Cells
 * must be put in spec order, because each placement depends on the cursor and the marks left by
 * earlier cells.
 */
package com.brarania.TableParser;

import android.graphics.Rect;

import com.brarania.Size;

import java.util.ArrayList;

public class Parser {
    BoolMatrix matrix = new BoolMatrix();

    static BoolMatrix expand_matrix(BoolMatrix matrix, Cell cell, int x, int y) {
        return matrix.expand(x + cell.cols, y + cell.rows);
    }

    /**
     * The arguments come in y-before-x order. The check expects the matrix to cover rows up to
     * puty+rows already, which put_cell ensures by expanding first. A column past a row's end
     * counts as blocked, unlike in BoolMatrix.get.
     */
    static boolean can_put(BoolMatrix matrix, Cell cell, int puty, int putx) {
        if (puty >= matrix.line_count()) {
            return false;
        }
        for (int y = puty; y < cell.rows + puty; y++) {
            ArrayList<Boolean> line = matrix.line(y);
            for (int x = putx; x < cell.cols + putx; x++) {
                if (x >= line.size()) {  return false;}       // x越界 不放
                if (line.get(x)) {
                    return false;
                }
            }
        }

        return true;
    }

    // 尝试在 当前位置放格子， 列列翻  不够 自动加的。
    static BoolMatrix put_cell(BoolMatrix matrix, Cell cell) {
        if (cell.type == Cell.Type.line_break) {            // break 直接下一行
            matrix.position.y++;
            matrix.position.x = 0;
            return matrix;
        }
        int y = matrix.position.y;
        int x = matrix.position.x;
        expand_matrix(matrix, cell, x, y);
        // The search moves right one column at a time and grows the matrix whenever the block
        // would reach past its edge, so it always ends on the cursor's row. For example, if a 2x2
        // cell fills columns 0-1 of rows 0-1, then after a break a 1x1 cell finds row 1 taken at
        // x=0 and x=1 and lands at x=2.
        while (!can_put(matrix, cell, y, x)) {
            {
                x = x + 1;
                Size sz = matrix.get_size();
                if (x + cell.cols > sz.x || y + cell.rows > sz.y) {
                    expand_matrix(matrix, cell, x, y);
                }
            }
        }
        // can put
        for (int cy = y; cy < cell.rows + y; cy++) {
            for (int cx = x; cx < cell.cols + x; cx++) {
                matrix.set(cx, cy, true);
            }
        }
        cell.x = x;
        cell.y = y;
        // Only x moves forward here; y stays the same until a break, so the lower part of a tall
        // cell stays marked and later rows skip around it.
        matrix.position.x = cell.x + cell.cols;
        return matrix;
    }

    /**
     * Returns the bounding box of true entries. Each row is scanned from the right for its last
     * true, giving width as the largest x+1 and height as the last marked row plus 1. Padding
     * added by expand does not count.
     */
    static Size get_matrix_size(BoolMatrix matrix) {
        Size final_size = new Size(0,0);

        for (int y = 0; y < matrix.line_count(); y++)
        {
            ArrayList<Boolean> line = matrix.line(y);
            Size line_size = new Size(0,0);
            for (int x = line.size() - 1; x >= 0; x--) {
                boolean v = line.get(x);
                if (v) {
                    line_size.x = x + 1;
                    line_size.y = y + 1;
                    if (line_size.x > final_size.x) {final_size.x = line_size.x;}
                    if (line_size.y > final_size.y) {final_size.y = line_size.y;}
                    break;
                }
            }
        }

        return final_size;
    }

    /**
     * Every ';' segment gives its cells followed by a break. A blank segment gives only a break,
     * so it still moves placement down a row. String.split drops trailing empty segments, so a
     * final ';' adds nothing. A doubled space gives an empty token, which becomes an extra 1x1
     * cell.
     */
    static ArrayList<Cell> str_to_cells(String grid) {
        ArrayList<Cell> cells = new ArrayList<>();
        String[] segs = grid.split(";");        // 切行
        for (int i = 0; i < segs.length; i++)            // line
        {
            if (segs[i].trim().length() > 0) {          // 行空， 忽略，防脏数据
                String[] segs2 = segs[i].split(" ");
                for (int j = 0; j < segs2.length; j++) {
                    cells.add(Cell.str_to_cell(segs2[j]));
                }
            }
            cells.add(Cell.get_break());                    // 每行 加 break
        }
        return cells;
    }

    static ArrayList<Cell> remove_breaks(ArrayList<Cell> cells) {
        ArrayList<Cell> res = new ArrayList<>();
        for (int i = 0; i < cells.size(); i++)
        {
            Cell cell = cells.get(i);
            if (cell.type == Cell.Type.line_break) {
                continue;
            }
            res.add(cell);
        }

        return res;
    }

    /**
     * Copies the list into an array of the same order.
     */
    static Rect[] obj2rects(ArrayList<Rect> objs) {
        Rect res[] = new Rect[objs.size()];
        for (int i = 0; i < objs.size(); i++)
        {
            res[i] = objs.get(i);
        }

        return res;
    }

    public static Rect[] parse(String grid, Rect totalSize, float hGap, float vGap) {
        ArrayList<Cell> cells = str_to_cells(grid);

        BoolMatrix matrix = new BoolMatrix();
        matrix.position.x = matrix.position.y = 0;
        for (int i = 0; i < cells.size(); i++)          // 将 cell put到 matrix上, 确定cell位置
        {
            put_cell(matrix, cells.get(i));
        }

        Size sz = get_matrix_size(matrix);              // matrix size
        // Breaks are dropped after placement. The remaining cells keep the x,y set by put_cell,
        // and their order matches the spec, so the output rects do too.
        cells = remove_breaks(cells);

        float hspaces = hGap * (sz.x - 1);          // 横向 共 几个间隔
        float vspaces = vGap * (sz.y - 1);

        // Each slot gets the space left after the gaps, split equally. For example, width 310 with
        // 3 columns and hGap 5 gives (310-10)/3 = 100.
        float cellW = (totalSize.width() - hspaces) / sz.x;        // 多少像素 = 格子 + 间隔， 格子可多少像素
        float cellH = (totalSize.height() - vspaces) / sz.y;

        ArrayList<Rect> rects = new ArrayList<>();          // 最出来的矩形
        for (int i = 0; i < cells.size(); i++)
        {
            Cell cell = cells.get(i);
            // Each earlier slot adds one slot plus one gap, so x=2 starts at left + 2*(100+5) =
            // left + 210.
            int left = (int)(totalSize.left + cell.x * (cellW + hGap));             // 左和上 都按 间隔 一块儿处理
            int top = (int)(totalSize.top + cell.y * (cellH + vGap));
            // A span covers cols slots and cols-1 gaps, so 2 columns give 2*105-5 = 205. The casts
            // to int drop fractions.
            int width = (int)(cell.cols * (cellW + hGap) - hGap);           // 最后一列 还要 减去 上一个 空格
            int height = (int)(cell.rows * (cellH + vGap) - vGap);
            rects.add(new Rect(left, top , left + width, top + height));
        }
        return obj2rects(rects);
    }
}
