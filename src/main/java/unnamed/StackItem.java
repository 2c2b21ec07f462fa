/*
 * Stackable goods item of category 2 and maxStack 10. describe appends X and the count when any
 * are held, and copyWithCount copies every field into a new instance with the given count.
 */
package unnamed;

public final class StackItem extends Item
{	
	public StackItem()
	{
		category = 2;
		maxStack = 10;
	}

	public final String describe()
	{
		return name + ( count > 0 ? "X" + count : "" );
	}
	
	public final Item copyWithCount( int count )
	{
		StackItem ret;
		( ret = new StackItem() ).id = id;
		ret.count = count;
		ret.name = name;
		ret.maxStack = maxStack;
		ret.tag = tag;
		ret.kind = kind;
		ret.group = group;
		ret.text = text;
		ret.icon = icon;
		ret.price = price;
		return ret;
	}
}
