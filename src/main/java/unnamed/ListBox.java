package unnamed;

import java.util.Vector;

/**
 * Script list value, written [a, b, ...] in a script. Its items are other values (IntBox,
 * TextNode, BoolValue or nested ListBox).
 */
public final class ListBox extends Value {
    public Value[] items;

    public ListBox(Vector values) {
        items = new Value[values.size()];
        // copyInto fills a new array, so later changes to the Vector do not reach items.
        values.copyInto(items);
    }

    public final String asString() {
        StringBuffer text = new StringBuffer("[");
        for (int i = 0; i < items.length; i++) {
            // append(Object) uses each item's toString, not asString, so two items print as "[a,
            // b]".
            text.append(i == 0 ? "" : ", ").append(items[i]);
        }
        return text.append("]").toString();
    }
}
