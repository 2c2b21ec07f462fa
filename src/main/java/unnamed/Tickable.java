/*
 * Single-method contract: tick advances the implementing object by one step.
 */
package unnamed;

public interface Tickable {

    void tick();
}
