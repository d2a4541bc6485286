/*
 * Recycles byte and int arrays for the XZ library's ArrayCache hooks, keyed by exact length.
 * putArray wraps an array in a SoftReference and pushes it onto that length's 512-slot ring stack,
 * which is created on first use. The get methods pop from the stack and skip references that have
 * been cleared, and they allocate only on a miss. Arrays shorter than 1024 elements are never
 * stored or looked up.
 */
package ca.ralvivio.ofys.util;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;

import org.tukaani.xz.ArrayCache;

public class MyBasicArrayCache extends ArrayCache
{
	/**
	 * Must stay a power of two: the stack index wraps with a bit mask of this value minus one.
	 */
	private static final int ELEMENTS_PER_STACK = 512;
	private static final int CACHEABLE_SIZE_MIN = 1024;

	public MyBasicArrayCache()
	{
		super();
	}

	private static class CyclicStack<T>
	{
		private final T[] elements;
		private int pos;
		public CyclicStack()
		{
			this.elements = (T[]) new Object[ELEMENTS_PER_STACK];
			this.pos = 0;
		}
		public synchronized T pop()
		{
			T e = this.elements[pos];
			this.elements[pos] = null;
			// Moves down one slot and wraps, so popping at 0 goes to 511; an empty slot yields
			// null, which getArray reads as a miss.
			this.pos = (pos - 1) & (ELEMENTS_PER_STACK - 1);
			return e;
		}
		public synchronized void push(T e)
		{
			// When all 512 slots are full, the next push overwrites the oldest reference.
			this.pos = (pos + 1) & (ELEMENTS_PER_STACK - 1);
			this.elements[pos] = e;
		}
	}
	private static class CacheMap<T> extends Int2ObjectOpenHashMap<CyclicStack<Reference<T>>>
	{

		private static final long serialVersionUID = 1L;

		public CacheMap()
		{
			super(128 , .25f);
		}

		@Override
		public synchronized CyclicStack<Reference<T>> get(int k)
		{
			return super.get(k);
		}

		/**
		 * Check and insert run under the map's lock, so two threads asking for the same new length
		 * get the same stack.
		 */
		public synchronized CyclicStack<Reference<T>> getOrCreate(int k)
		{
			CyclicStack<Reference<T>> value = super.get(k);
			if (value == null)
			{
				value = new CyclicStack<Reference<T>>();
				synchronized (value)
				{
					super.put(k, value);
				}
			}
			return value;
		}
	}

	private final CacheMap<byte[]> byteArrayCache = new CacheMap<byte[]>();
	private final CacheMap<int[]> intArrayCache = new CacheMap<int[]>();

	private static <T> T getArray(CacheMap<T> cache, int size)
	{
		if (size < CACHEABLE_SIZE_MIN)
			return null;

		CyclicStack<Reference<T>> stack = cache.get(size);
		if (stack == null)
		{
			return null;
		}
		T array;
		do
		{
			Reference<T> r = stack.pop();
			if (r == null)
				return null;
			array = r.get();
		} while (array == null);
		return array;
	}

	private static <T> void putArray(CacheMap<T> cache, T array, int size)
	{
		if (size < CACHEABLE_SIZE_MIN)
			return;
		CyclicStack<Reference<T>> stack = cache.getOrCreate(size);
		stack.push(new SoftReference<T>(array));
	}

	@Override
	public byte[] getByteArray(int size, boolean fillWithZeros)
	{
		byte[] array = getArray(this.byteArrayCache, size);
		if (array == null)
		{
			array = allocateNewByteArray(size);
		} else
		{
			// Only reused arrays need clearing; a new Java array already starts zeroed.
			if (fillWithZeros)
				Arrays.fill(array, (byte) 0x00);
		}
		return array;
	}

	protected byte[] allocateNewByteArray(int size)
	{
		return new byte[size];
	}

	@Override
	public void putArray(byte[] array)
	{
		putArray(this.byteArrayCache, array, array.length);
	}


	@Override
	public int[] getIntArray(int size, boolean fillWithZeros)
	{
		int[] array = getArray(this.intArrayCache, size);
		if (array == null)
		{
			array = allocateNewIntArray(size);
		} else
		{
			if (fillWithZeros)
				Arrays.fill(array, 0x00);
		}
		return array;
	}

	protected int[] allocateNewIntArray(int size)
	{
		return new int[size];
	}

	@Override
	public void putArray(int[] array)
	{
		putArray(this.intArrayCache, array, array.length);
	}

	public static void main(String[] args)
	{
		System.out.println(CACHEABLE_SIZE_MIN);
	}


}
