/*
 * Subclasses Kryo only to expose its three constructors unchanged; it adds no behaviour, so
 * instances act exactly as plain Kryo.
 */
package ca.ralvivio.ofys.util;

import com.esotericsoftware.kryo.ClassResolver;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.ReferenceResolver;

public class MyKryo extends Kryo
{
	public MyKryo()
	{
		super();
	}

	public MyKryo(ClassResolver classResolver, ReferenceResolver referenceResolver)
	{
		super(classResolver, referenceResolver);
	}

	public MyKryo(ReferenceResolver referenceResolver)
	{
		super(referenceResolver);
	}

	
}
