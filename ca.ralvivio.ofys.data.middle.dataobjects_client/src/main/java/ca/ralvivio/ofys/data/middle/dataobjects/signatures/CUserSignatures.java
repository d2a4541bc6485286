/*
 * Pairs a user's full and initial signatures, either of which may be null, and serializes them
 * with Kryo.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.signatures;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;

public class CUserSignatures implements Serializable, KryoSerializable
{
    private static final long serialVersionUID = 1L;

    public CUserSignature full;
    public CUserSignature initial;

    @Override
    public void write(Kryo k, Output out)
    {
        k.writeObjectOrNull(out, full, CUserSignature.class);
        k.writeObjectOrNull(out, initial, CUserSignature.class);
    }
    
    @Override
    public void read(Kryo k, Input in)
    {
        // Reads in the same order that write uses, full then initial, so the two methods must
        // change together.
        full = k.readObjectOrNull(in, CUserSignature.class);
        initial = k.readObjectOrNull(in, CUserSignature.class);
    }
	
}
