/*
 * Kryo Output with every constructor passed straight through, plus a writeLong overload for boxed
 * values.
 */
package ca.ralvivio.ofys.util;

import com.esotericsoftware.kryo.io.Output;

import java.io.OutputStream;

public class MyOutput extends Output
{
	public MyOutput()
	{
		super();
	}

	public MyOutput(byte[] buffer, int maxBufferSize)
	{
		super(buffer, maxBufferSize);
	}

	public MyOutput(byte[] buffer)
	{
		super(buffer);
	}

	public MyOutput(int bufferSize, int maxBufferSize)
	{
		super(bufferSize, maxBufferSize);
	}

	public MyOutput(int bufferSize)
	{
		super(bufferSize);
	}

	public MyOutput(OutputStream outputStream, int bufferSize)
	{
		super(outputStream, bufferSize);
	}

	public MyOutput(OutputStream outputStream)
	{
		super(outputStream);
	}

	/**
	 * A null Long is written as -1, so a reader cannot tell null from a real -1.
	 */
	public void writeLong(Long value)
	{
		super.writeLong(value == null ? -1 : value.longValue());
	}
}
