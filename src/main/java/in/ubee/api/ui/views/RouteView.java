package in.ubee.api.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import in.ubee.api.private_.Graph;
import in.ubee.api.private_.GraphNode;
import in.ubee.api.private_.MapSvgModel;
import in.ubee.models.RetailMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces the shortest route over the retail's navigation graph, across floors, and draws the part
 * of it on the shown floor. Same size and coordinates as the map image (floor coordinates).
 */
public class RouteView extends View {

    /**
     * Within this distance of the goal (floor units) the user is at the goal.
     */
    private static final float GOAL_DISTANCE = 5F;
    private static final float ROUTE_WIDTH = 6F;

    private Graph<GraphNode> mGraph;
    private RetailMap mRetailMap;
    private MapSvgModel mSvg;
    /**
     * The route from its start to its end, and the retail map id of each point.
     */
    private List<PointF> mRoute;
    private List<String> mRouteMapIds;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RouteView(Context context) {
        super(context);
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(ROUTE_WIDTH);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The floor shown.
     */
    public void setMap(RetailMap map, MapSvgModel svg) {
        mRetailMap = map;
        mSvg = svg;
        requestLayout();
        invalidate();
    }

    public void setGraph(Graph<GraphNode> graph) {
        mGraph = graph;
    }

    /**
     * True once the navigation graph is there, so routes can be traced.
     */
    public boolean hasGraph() {
        return mGraph != null;
    }

    /**
     * Traces the shortest route from a point of one map to a point of another, through the graph
     * nodes nearest to both, replacing the route traced before.
     *
     * @return -1 if no route can be traced, 0 if it is traced, 1 if the start is already at the
     *         end (no route is drawn)
     */
    public int traceRoute(PointF start, RetailMap fromMap, PointF end, RetailMap toMap) {
        clearRoute();
        if (mGraph == null || start == null || end == null || fromMap == null || toMap == null) {
            return -1;
        }
        if (fromMap.equals(toMap) && PointF.length(end.x - start.x, end.y - start.y) <= GOAL_DISTANCE) {
            return 1;
        }
        GraphNode from = mGraph.findNearest(start, fromMap.getId());
        GraphNode to = mGraph.findNearest(end, toMap.getId());
        List<GraphNode> path = from == null || to == null ? null : mGraph.shortestPath(from, to);
        if (path == null) {
            return -1;
        }
        List<PointF> route = new ArrayList<PointF>();
        List<String> mapIds = new ArrayList<String>();
        route.add(start);
        mapIds.add(fromMap.getId());
        for (GraphNode node : path) {
            route.add(new PointF(node.getX(), node.getY()));
            mapIds.add(node.getRetailMapId());
        }
        route.add(end);
        mapIds.add(toMap.getId());
        mRoute = route;
        mRouteMapIds = mapIds;
        invalidate();
        return 0;
    }

    /**
     * The length of the route left from a user's point: from the point to the nearest route point
     * on the user's map, then along the route to its end. At least 1 while there is a route.
     *
     * @return the length rounded up, or -1 with no route or no route point on that map
     */
    public int calculateDistance(PointF point, RetailMap map) {
        if (mRoute == null || point == null || map == null) {
            return -1;
        }
        int nearest = -1;
        float length = 0;
        for (int i = 0; i < mRoute.size(); i++) {
            float distance = PointF.length(mRoute.get(i).x - point.x, mRoute.get(i).y - point.y);
            if (mRouteMapIds.get(i).equals(map.getId()) && (nearest < 0 || distance < length)) {
                nearest = i;
                length = distance;
            }
        }
        if (nearest < 0) {
            return -1;
        }
        for (int i = nearest; i < mRoute.size() - 1; i++) {
            length += PointF.length(mRoute.get(i + 1).x - mRoute.get(i).x, mRoute.get(i + 1).y - mRoute.get(i).y);
        }
        return Math.max(1, (int) Math.ceil(length));
    }

    public void clearRoute() {
        mRoute = null;
        mRouteMapIds = null;
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSvg == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(Math.round(mSvg.getFloorWidth()), Math.round(mSvg.getFloorHeight()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRoute == null || mRetailMap == null) {
            return;
        }
        // The legs between two points of this floor; a leg to another floor is a stair or lift.
        Path path = new Path();
        for (int i = 0; i < mRoute.size() - 1; i++) {
            if (mRouteMapIds.get(i).equals(mRetailMap.getId()) && mRouteMapIds.get(i + 1).equals(mRetailMap.getId())) {
                path.moveTo(mRoute.get(i).x, mRoute.get(i).y);
                path.lineTo(mRoute.get(i + 1).x, mRoute.get(i + 1).y);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaint);
        int last = mRoute.size() - 1;
        if (mRouteMapIds.get(last).equals(mRetailMap.getId())) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mRoute.get(last).x, mRoute.get(last).y, ROUTE_WIDTH, mPaint);
        }
    }
}
