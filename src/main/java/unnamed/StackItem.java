package unnamed;

public final class StackItem extends Item
{	
	public StackItem()
	{
		type = 2;
		maxStack = 10;
	}

	public final String getLabel()
	{
		return name + ( count > 0 ? "X" + count : "" );
	}
	
	/**
	 * Returns a new stack that copies every field of this one except the count, which is replaced
	 * by the count passed in.
	 */
	public final Item copyWithCount( int count )
	{
		StackItem ret;
		( ret = new StackItem() ).id = id;
		ret.count = count;
		ret.name = name;
		ret.maxStack = maxStack;
		ret.tag = tag;
		ret.subType = subType;
		ret.group = group;
		return ret;
	}
}
