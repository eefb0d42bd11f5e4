// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.Logic.Modules;

import byucc.jhdl.base.Cell;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

public class DECODERS {

    /**
     * outs[i] is high exactly when sel equals i.
     */
    public static void decoder(Node parent, final Wire sel, final Wire[] outs) {
        new Cell(parent, "decoder") {
            public void propagate() {
                int selected = sel.get(this);
                for (int i = 0; i < outs.length; i++)
                    outs[i].putB(this, i == selected);
            }
        };
    }
}
