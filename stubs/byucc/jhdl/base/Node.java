// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A place in the design hierarchy: the HWSystem at the top, cells below it. Each node holds its
 * child cells and the wires made in it, by name.
 */
public class Node implements Nameable {

    final Node parent;
    final HWSystem system;
    final String name;
    final Map<String, Node> children = new LinkedHashMap<String, Node>();
    final Map<String, Wire> wires = new LinkedHashMap<String, Wire>();

    /**
     * A null name is made from the class's simple name; either is made unique among the siblings.
     */
    Node(Node parent, String name) {
        this.parent = parent;
        if (parent == null) {
            this.system = (HWSystem) this;
            this.name = "";
        } else {
            this.system = parent.system;
            this.name = unique(parent.children, name == null ? getClass().getSimpleName() : name);
            parent.children.put(this.name, this);
        }
    }

    static String unique(Map<String, ?> taken, String name) {
        String candidate = name;
        for (int i = 1; taken.containsKey(candidate); i++)
            candidate = name + "_" + i;
        return candidate;
    }

    public HWSystem getSystem() {
        return system;
    }

    /**
     * The instance names from below the test bench (or the system) down to this node, joined by
     * '/'.
     */
    public String getFullNameNoTestBench() {
        if (parent == null || this instanceof TestBench)
            return "";
        String above = parent.getFullNameNoTestBench();
        return above.isEmpty() ? name : above + "/" + name;
    }
}
