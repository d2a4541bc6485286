/*
 * Links a site id to a person record, recording through SiteAddedAs how the site was added, plus a
 * synchronization timestamp. It writes its own fields to a Kryo stream and reads them back, then
 * hands the superclass's fields to the superclass after its own. The normal setters call
 * setUpdated(), while the Plain variants and setRvsqLastSynchronized only assign the value.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.site;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XPersonSite extends EditableDataObject implements KryoSerializable {
    
    private static final long serialVersionUID = 1L;

    public static String[] fields = {
        "id",
        "version",
        "idSite",
        "addedAs",
    };

    
    public Integer id;
    public Integer idSite;
    public SiteAddedAs addedAs;
    public Long rvsqLastSynchronized;

    /**
     * The order of writes must match read() exactly: id, idSite, addedAs as a short, the
     * timestamp, then the superclass fields.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        output.writeInt(MiscUtil.fromInt(this.id));
        output.writeInt(MiscUtil.fromInt(this.idSite));
        // addedAs must be non-null here, or getValue() throws; its code is written as a short, so
        // any code must fit in 16 bits.
        output.writeShort(addedAs.getValue());
        output.writeLong(MiscUtil.fromLong(this.rvsqLastSynchronized));
        super.write(kryo, output);
    }


    @Override
    public void read(Kryo kryo, Input input) {
        this.id = MiscUtil.toInt(input.readInt());
        this.idSite = MiscUtil.toInt(input.readInt());
        // The short is widened back to an int; a code with no matching constant leaves addedAs
        // null.
        this.addedAs = SiteAddedAs.from((int) input.readShort());
        this.rvsqLastSynchronized = MiscUtil.toLong(input.readLong());
        super.read(kryo, input);
    }

    public Integer getIdSite() {
        return idSite;
    }

    public void setIdSite(Integer idSite) {
        this.idSite = idSite;
        setUpdated();
    }
    

    /**
     * Starts from super.clone() and then copies the four own fields through their getters.
     */
    @Override
    public XPersonSite clone() {
        XPersonSite c = (XPersonSite)super.clone();
        
        c.id = getId();
       c.idSite = getIdSite();
        c.addedAs = getAddedAs();
        c.rvsqLastSynchronized = getRvsqLastSynchronized();
        
        return c;
    }
    

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
        setUpdated();
    }

    /**
     * The Plain setters assign without calling setUpdated(), unlike setId, setIdSite and
     * setAddedAs.
     */
    public void setIdPlain(Integer id) {
        this.id = id;
    }
    
    public void setIdSitePlain(Integer idSite) {
        this.idSite = idSite;
    }

    public void setAddedAsPlain(SiteAddedAs rifSiteOrPharm) {
        this.addedAs = rifSiteOrPharm;
    }

    public SiteAddedAs getAddedAs() {
        return addedAs;
    }

    public void setAddedAs(SiteAddedAs addedAs) {
        this.addedAs = addedAs;
        setUpdated();
    }



    public Long getRvsqLastSynchronized() {
        return rvsqLastSynchronized;
    }


    public void setRvsqLastSynchronized(Long rvsqLastSynchronized) {
        this.rvsqLastSynchronized = rvsqLastSynchronized;
    }


    @Override
    public String toString() {
        return String.format("XPersonSite [id=%s, idSite=%s, addedAs=%s]", id, idSite, addedAs);
    }

}
