/*
 * Describes one grid item: either a cell spanning cols by rows that is later placed at x,y, or a
 * zero-sized line-break marker. The static factories build both kinds, including a cell parsed
 * from its text form.
 */
package com.brarania.TableParser;

public class Cell {
    public enum Type {
        cell,
        line_break
    }
    public Type type;
    public int rows;
    public int cols;
    public int x,y;
    @Override
    public String toString() {
        return String.format("type:%s x:%d y:%d cols:%d rows:%d", Type.cell == type ? "cell ":"break",x, y, cols, rows);
    }

    static Cell make(int cols, int rows) {
        Cell cell = new Cell();
        cell.type = Type.cell;
        cell.rows = rows;
        cell.cols = cols;
        cell.x = cell.y = 0;
        return cell;
    }
    static Cell get_break() {
        Cell cell = new Cell();
        cell.type = Type.line_break;
        cell.rows = 0;
        cell.cols = 0;
        cell.x = cell.y = 0;
        return cell;
    }
    /**
     * Text "a,b" gives a columns and b rows, and any segments after the second are ignored. Text
     * without a comma, including an empty string, becomes a 1x1 cell. A part that is not a number
     * makes Integer.valueOf throw NumberFormatException.
     */
    static Cell str_to_cell(String grid_str) {          // 1,1
        String [] segs = grid_str.split(",");
        if (segs.length > 1)
        {
            return make(Integer.valueOf(segs[0]),Integer.valueOf(segs[1]));
        }
        return make(1,1);
    }
}
