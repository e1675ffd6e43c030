package in.ubee.api.private_;

import android.content.Context;

/**
 * The particle filter's floor: which cell a map point falls in. 0 is a wall (not walkable),
 * 1 walkable, and UNKNOWN_CELL a point off the floor or a map not loaded yet.
 */
public class FloorMap {
    public static final int UNKNOWN_CELL = -1;

    private volatile FloorData data;

    public FloorMap(Context context) {
    }

    public boolean isLoaded() {
        return data != null;
    }

    public void load(FloorData data) {
        this.data = data;
    }

    public int getCell(float x, float y) {
        FloorData floor = data;
        if (floor == null) return UNKNOWN_CELL;
        int column = (int) Math.floor((x - floor.left) / floor.cellSize);
        int row = (int) Math.floor((y - floor.top) / floor.cellSize);
        if (column < 0 || row < 0 || column >= floor.columns || row >= floor.rows) return UNKNOWN_CELL;
        return floor.cells[row * floor.columns + column];
    }
}
