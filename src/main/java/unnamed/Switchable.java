/*
 * Single-method interface for objects that take a stopped flag.
 */
package unnamed;

public interface Switchable
{
	void setStopped( boolean stopped );
}
