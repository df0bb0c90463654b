package unnamed;

/**
 * Growable array list. Slots from size onward are always null.
 */
public class ObjectList
{
	public Object[] items;
	public int size;

	public ObjectList()
	{
		this(8);
	}

	private ObjectList(int capacity)
	{
		items = new Object[capacity];
		size = 0;
	}

	public final Object get(int index)
	{
		if (index < size && index >= 0)
		{
			return items[index];
		}
		// The index is checked against size, not capacity, so stale slots stay unreachable.
		throw new ArrayIndexOutOfBoundsException(index);
	}

	public final void add(Object o)
	{
		if (size >= items.length)
		{
			grow();
		}
		items[size++] = o;
	}

	public final void removeAt(int index)
	{
		if (index < size && index >= 0)
		{
			size--;
			// Shifts the tail left by one. With size already reduced, the count is size - index.
			System.arraycopy(items, index + 1, items, index, size - index);
            // Clears the vacated last slot so the removed object can be collected.
            items[size] = null;
		}
		else
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	/**
	 * Removes only the first match, using equals, or identity when o is null. Absent items are
	 * ignored.
	 */
	public final void remove(Object o)
	{
		if (o == null)
		{
			for (int index = 0; index < size; index++)
			{
				if (items[index] == null)
				{
					size--;
					System.arraycopy(items, index + 1, items, index, size - index);
                    items[size] = null;
					return;
				}
			}
		}
		else
		{
			for (int index = 0; index < size; index++)
			{
				if (o.equals(items[index]))
				{
					size--;
					System.arraycopy(items, index + 1, items, index, size - index);
                    items[size] = null;
					return;
				}
			}
		}
	}

	public final void clear()
	{
		int count = size;
		while (--count >= 0)
		{
			items[count] = null;
		}
		size = 0;
	}

	private void grow()
	{
		// Doubles the capacity, for example 8 to 16, so adds take amortised constant time.
		Object[] replacement = new Object[items.length << 1];
		System.arraycopy(items, 0, replacement, 0, items.length);
		items = replacement;
	}

	public final boolean isEmpty()
	{
		if (size == 0)
		{
		    return true;
		}
		return false;
	}
}
