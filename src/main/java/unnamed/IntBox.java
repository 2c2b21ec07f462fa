package unnamed;

public final class IntBox extends Value {
    public int value = 0;

    public IntBox(String v) {
        // Throws NumberFormatException if the text is not a decimal int.
        value = Integer.parseInt(v);
    }

    public IntBox(int v) {
        this.value = v;
    }

    /**
     * Renders the stored value using the default {@link Integer#toString} format.
     *
     * @return the decimal string representation of the value
     */
    public final String asString() {
        return Integer.toString(value);
    }
}
