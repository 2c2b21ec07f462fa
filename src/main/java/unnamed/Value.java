package unnamed;

/**
 * Base of the values the script engine (ArgQueue) passes around: IntBox, BoolValue, TextNode
 * and ListBox. Every value can render itself as text.
 */
public abstract class Value {

    /**
     * Each subclass supplies its own text; toString returns the same text, so printing or
     * concatenating a value shows it.
     */
    public abstract String asString();

    public String toString() {
        return asString();
    }
}
