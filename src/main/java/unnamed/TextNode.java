/*
 * Value holding a String, null unless given, returned as is by asString.
 */
package unnamed;

public final class TextNode extends Value
{
	public String text = null;
	
	public TextNode( String text )
	{
		this.text = text;
	}
	
	public final String asString()
	{
		return text;
	}
}
