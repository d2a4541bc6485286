/*
 * Adapts one XLabelResType constant to IDataObject so it can travel as editor data: the id is the
 * constant's value, setId and initialize do nothing, and clone hands back the same instance.
 */
package ca.ralvivio.ofys.ui.preferences.labeldef;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;

public class TypeDataObject implements IDataObject {

    private static final long serialVersionUID = 1L;

    public final XLabelResType type;

    public TypeDataObject(XLabelResType type) {
        this.type = type;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject#getId()
     */
    @Override
    public Integer getId() {
        // Reads the id from type.getValue(); a null type makes this throw NullPointerException.
        return type.getValue();
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject#setId(java.lang.Integer)
     */
    @Override
    public void setId(Integer id) {
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject#initialize()
     */
    @Override
    public void initialize() {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        // No copy is made; because type is final, sharing this instance cannot change it through
        // this class.
        return this;
    }
}
