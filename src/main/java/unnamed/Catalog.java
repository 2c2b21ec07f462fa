/*
 * Declares a resource source that can be released, read for integers by name and listed by
 * category.
 */
package unnamed;

public interface Catalog {
    void release();
    int readInt(String name);
    String[] getList(String category);
}
