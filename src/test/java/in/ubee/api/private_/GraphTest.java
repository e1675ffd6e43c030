/*
 * Builds small graphs from JSON node lists and checks the routing. Nodes are found by the nearest
 * point within one map id. shortestPath weighs edges by the distance between coordinates, and an
 * edge listed on one side is walked both ways. An unreachable target gives null. A neighbour id
 * with no node behind it makes buildNodeList throw ModelParseException.
 */
package in.ubee.api.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.PointF;

import in.ubee.models.exceptions.ModelParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /**
     * Wraps the node strings in a nodes array, parses them into a map by id, links them into a
     * list, and builds the graph from that list.
     */
    private static Graph<GraphNode> graph(String nodes) throws Exception {
        return new Graph<GraphNode>(GraphNode.buildNodeList(GraphNode.parseNodes(new JSONObject("{\"nodes\":[" + nodes + "]}"))));
    }

    private static String node(String id, int x, int y, String map, String... neighbours) {
        // With no neighbours the array stays empty. Otherwise the ids are quoted and comma-joined;
        // for example, node("a",0,0,"m","c","d") gives "neighbours":["c","d"].
        return "{\"id\":\"" + id + "\",\"x\":" + x + ",\"y\":" + y + ",\"retail_map_id\":\"" + map
                + "\",\"neighbours\":[" + (neighbours.length == 0 ? "" : "\"" + String.join("\",\"", neighbours) + "\"") + "]}";
    }

    private static String ids(List<GraphNode> path) {
        List<String> ids = new ArrayList<String>();
        for (GraphNode node : path) {
            ids.add(node.getId());
        }
        return String.join(",", ids);
    }

    @Test
    public void theShortestRouteIsTheShortestInLengthNotInSteps() throws Exception {
        // a to b: over c is 141 long in two steps, over d and e 120 in three; f stands alone.
        Graph<GraphNode> graph = graph(node("a", 0, 0, "m", "c", "d") + "," + node("b", 100, 0, "m") + ","
                + node("c", 50, 50, "m", "b") + "," + node("d", 0, -10, "m", "e") + ","
                + node("e", 100, -10, "m", "b") + "," + node("f", 50, 0, "n"));
        // Points near a and b on map m, and the origin on map n, select nodes by nearness within
        // that map only.
        GraphNode a = graph.findNearest(new PointF(1, 1), "m");
        GraphNode b = graph.findNearest(new PointF(99, 1), "m");
        GraphNode f = graph.findNearest(new PointF(0, 0), "n");
        // The total length decides: 10+100+10 = 120 beats about 70.7+70.7 = 141.
        assertEquals("a,d,e,b", ids(graph.shortestPath(a, b)));
        // Edges listed on one side only go both ways.
        assertEquals("b,e,d,a", ids(graph.shortestPath(b, a)));
        // f is on another map and has no edges, so there is no route and the result is null.
        assertNull(graph.shortestPath(a, f));
    }

    @Test
    public void aNeighbourOutsideTheGraphIsRefused() throws Exception {
        Map<String, GraphNode> nodes = GraphNode.parseNodes(new JSONObject("{\"nodes\":[" + node("a", 0, 0, "m", "x") + "]}"));
        try {
            // parseNodes accepts the unknown id x. Only linking the nodes checks the neighbours.
            GraphNode.buildNodeList(nodes);
            fail("an unknown neighbour was accepted");
        } catch (ModelParseException expected) {
        }
    }
}
