package in.ubee.api.private_;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A navigation graph over all floors of a retail (see {@link GraphNode} for its JSON), with
 * shortest paths.
 */
public class Graph<T extends GraphNode> {

    private final List<T> nodes;

    public Graph(List<T> nodes) {
        this.nodes = nodes;
    }

    public List<T> getNodes() {
        return nodes;
    }

    /**
     * The node of the given retail map closest to a point, or null if that map has no node.
     */
    public T findNearest(PointF point, String retailMapId) {
        T nearest = null;
        for (T node : nodes) {
            if (node.getRetailMapId().equals(retailMapId)
                    && (nearest == null || node.distanceTo(point) < nearest.distanceTo(point))) {
                nearest = node;
            }
        }
        return nearest;
    }

    /**
     * The shortest path between two nodes (Dijkstra), both ends included.
     *
     * @return the path, or null if {@code to} cannot be reached from {@code from}
     */
    @SuppressWarnings("unchecked")
    public List<T> shortestPath(T from, T to) {
        Map<GraphNode, Float> distances = new HashMap<GraphNode, Float>();
        Map<GraphNode, GraphNode> previous = new HashMap<GraphNode, GraphNode>();
        Set<GraphNode> done = new HashSet<GraphNode>();
        distances.put(from, 0F);
        while (true) {
            GraphNode current = null;
            for (Map.Entry<GraphNode, Float> entry : distances.entrySet()) {
                if (!done.contains(entry.getKey()) && (current == null || entry.getValue() < distances.get(current))) {
                    current = entry.getKey();
                }
            }
            if (current == null) {
                return null;
            }
            if (current == to) {
                break;
            }
            done.add(current);
            for (GraphNode neighbour : current.getNeighbours()) {
                float distance = distances.get(current) + current.distanceTo(neighbour);
                Float known = distances.get(neighbour);
                if (known == null || distance < known) {
                    distances.put(neighbour, distance);
                    previous.put(neighbour, current);
                }
            }
        }
        LinkedList<T> path = new LinkedList<T>();
        for (GraphNode node = to; node != null; node = previous.get(node)) {
            path.addFirst((T) node);
        }
        return path;
    }
}
