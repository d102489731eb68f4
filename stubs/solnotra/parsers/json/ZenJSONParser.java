package solnotra.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.List;
import java.util.Map;
import solnotra.zpe.core.ZPEAssociativeArray;
import solnotra.zpe.core.ZPEList;

/**
 * Stands in for the maker's JSON parser library (not served by any registry): reads and writes
 * JSON with jackson-databind, turning objects into ZPEAssociativeArray and arrays into ZPEList.
 */
public class ZenJSONParser {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Parses JSON text: objects become ZPEAssociativeArray, arrays ZPEList, numbers Double,
     * booleans Boolean. Returns null if the text is not JSON.
     */
    public Object ParseJSONString(String s) {
        try {
            return toValue(MAPPER.readTree(s));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes an associative array or list (nested, with the values in it) as JSON text.
     */
    public String ParseJSONObject(Object o) {
        return toNode(o).toString();
    }

    private static Object toValue(JsonNode n) {
        if (n == null || n.isNull() || n.isMissingNode()) {
            return null;
        } else if (n.isObject()) {
            ZPEAssociativeArray out = new ZPEAssociativeArray();
            for (Map.Entry<String, JsonNode> e : n.properties()) {
                // A number-like key becomes a Double, as the engine makes a number-like index one.
                String k = e.getKey();
                out.put(k.matches("-?[0-9]+\\.?[0-9]*(E[0-9]+)?") ? Double.valueOf(k) : k, toValue(e.getValue()));
            }
            return out;
        } else if (n.isArray()) {
            ZPEList out = new ZPEList();
            for (JsonNode item : n) {
                out.add(toValue(item));
            }
            return out;
        } else if (n.isNumber()) {
            return n.doubleValue();
        } else if (n.isBoolean()) {
            return n.booleanValue();
        }
        return n.asText();
    }

    private static JsonNode toNode(Object o) {
        JsonNodeFactory f = JsonNodeFactory.instance;
        if (o == null) {
            return f.nullNode();
        } else if (o instanceof Map) {
            ObjectNode out = f.objectNode();
            for (Object e : ((Map<?, ?>) o).entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
                // A number key is written as a number is, so a key read from "7" goes back as "7".
                Object k = entry.getKey();
                out.set(k instanceof Number ? toNode(k).asText() : String.valueOf(k), toNode(entry.getValue()));
            }
            return out;
        } else if (o instanceof List) {
            ArrayNode out = f.arrayNode();
            for (Object item : (List<?>) o) {
                out.add(toNode(item));
            }
            return out;
        } else if (o instanceof Boolean) {
            return f.booleanNode((Boolean) o);
        } else if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            // Whole numbers are written without ".0", as the interpreter prints them.
            return d == Math.rint(d) && !Double.isInfinite(d) ? f.numberNode((long) d) : f.numberNode(d);
        }
        return f.textNode(o.toString());
    }
}
