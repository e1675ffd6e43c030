package in.ubee.api.private_;

/**
 * A floor's walkable-cell grid as FloorParser reads it: square cells of cellSize map units from
 * (left, top), row by row, 1 walkable (hall or store) and 0 not.
 */
public class FloorData {
    final float left, top, cellSize;
    final int columns, rows;
    final byte[] cells;

    FloorData(float left, float top, float cellSize, int columns, int rows, byte[] cells) {
        this.left = left;
        this.top = top;
        this.cellSize = cellSize;
        this.columns = columns;
        this.rows = rows;
        this.cells = cells;
    }
}
