package in.ubee.api.private_;

import android.graphics.PointF;

import in.ubee.models.exceptions.ModelParseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of a retail's navigation graph. The graph's JSON (the navigation_graph response, and
 * graph.json in the app's assets):
 *
 * <pre>
 * {"nodes":[
 *   {"id":"a","x":100,"y":40,"retail_map_id":"m1","neighbours":["b","c"]},
 *   {"id":"b","x":100,"y":200,"retail_map_id":"m1","neighbours":[]},
 *   {"id":"c","x":100,"y":40,"retail_map_id":"m2","neighbours":[]}]}
 * </pre>
 *
 * x and y are floor coordinates (those of the store shapes in the floor's SVG) and retail_map_id is
 * the id of the floor's {@link in.ubee.models.RetailMap}. A neighbour listed by either node joins
 * both ways; nodes joined across maps are stairs or lifts. A path's length is the sum of the
 * straight x/y distances between its nodes.
 */
public class GraphNode {

    private final String id;
    private final float x;
    private final float y;
    private final String retailMapId;
    private final List<String> neighbourIds = new ArrayList<String>();
    private final List<GraphNode> neighbours = new ArrayList<GraphNode>();

    public GraphNode(String id, float x, float y, String retailMapId) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.retailMapId = retailMapId;
    }

    /**
     * Reads the nodes of a graph JSON, by id. Neighbours are only named here; see
     * {@link #buildNodeList(Map)}.
     */
    public static Map<String, GraphNode> parseNodes(JSONObject json) throws ModelParseException {
        Map<String, GraphNode> nodes = new LinkedHashMap<String, GraphNode>();
        try {
            JSONArray array = json.getJSONArray("nodes");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                GraphNode node = new GraphNode(item.getString("id"), (float) item.getDouble("x"),
                        (float) item.getDouble("y"), item.getString("retail_map_id"));
                JSONArray ids = item.optJSONArray("neighbours");
                for (int k = 0; ids != null && k < ids.length(); k++) {
                    node.neighbourIds.add(ids.getString(k));
                }
                nodes.put(node.id, node);
            }
        } catch (JSONException e) {
            throw new ModelParseException("The navigation graph could not be read", e);
        }
        return nodes;
    }

    /**
     * Joins the parsed nodes to their neighbours and returns them in JSON order.
     *
     * @throws ModelParseException if a node names a neighbour that is not in the graph
     */
    public static List<GraphNode> buildNodeList(Map<String, GraphNode> nodes) throws ModelParseException {
        for (GraphNode node : nodes.values()) {
            for (String neighbourId : node.neighbourIds) {
                GraphNode neighbour = nodes.get(neighbourId);
                if (neighbour == null) {
                    throw new ModelParseException("The navigation graph has no node " + neighbourId);
                }
                if (!node.neighbours.contains(neighbour)) {
                    node.neighbours.add(neighbour);
                }
                if (!neighbour.neighbours.contains(node)) {
                    neighbour.neighbours.add(node);
                }
            }
        }
        return new ArrayList<GraphNode>(nodes.values());
    }

    public String getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getRetailMapId() {
        return retailMapId;
    }

    public List<GraphNode> getNeighbours() {
        return neighbours;
    }

    public float distanceTo(GraphNode other) {
        return distanceTo(new PointF(other.x, other.y));
    }

    public float distanceTo(PointF point) {
        return PointF.length(point.x - x, point.y - y);
    }
}
