/*
 * Supplies the root node of a label-definition tree. Its children are one LabelDefTypeElement per
 * XLabelResType constant, ordered by constant name, each holding this node as its parent. The node
 * itself is fixed: a localized title that also serves as tooltip, a fixed image, no editor, no
 * context menu or key handling, no decorators and a zero badge count. Its identity is derived from
 * the parent through hashCode and equals.
 */
package ca.ralvivio.ofys.ui.preferences.labeldef;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListLabelDefElement implements ITreeElements {
    private ITreeElements parent;
    public ListLabelDefElement(ITreeElements parent) {
        this.parent = parent;
    }
    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
     */
    @Override
    public Object[] getChildren() {
        // values() returns a fresh array on each call, and Arrays.asList wraps that array without
        // copying, so the sort below also reorders types; a new sorted set of children is built on
        // every call.
        XLabelResType[] types = XLabelResType.values();
        List<XLabelResType> chis = Arrays.asList(types);
        // Nulls would sort first, then constants order by StringUtils.compareAscii of their names;
        // an enum's values() array holds no nulls, so the null branches only keep the comparator
        // total.
        Collections.sort(chis, new Comparator<XLabelResType>() {
            @Override
            public int compare(XLabelResType o1, XLabelResType o2) {
                if (o1 == o2) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                return StringUtils.compareAscii(o1.name(), o2.name());
            }
        });
        // Sized from types.length, which equals chis.size() because the list wraps that same
        // array.
        ITreeElements[] children = new ITreeElements[types.length];
        for (int i = 0; i < chis.size(); i++) {
            XLabelResType type = chis.get(i);
            children[i] = new LabelDefTypeElement(this, type);
        }
        return children;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getParent()
     */
    @Override
    public Object getParent() {
        return parent;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hasChildren()
     */
    @Override
    public boolean hasChildren() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
     */
    @Override
    public String getText() {
        // The "MOTS_CLES" message serves as both the label and the tooltip.
        return Messages.getString("MOTS_CLES");
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getTooltipText()
     */
    @Override
    public String getTooltipText() {
        return getText();
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
     */
    @Override
    public Image getImage() {
        return ResourceGetter.getImage("images/label.gif");
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
     */
    @Override
    public String getEditorClass() {
        // Returns null here and from getEditorInput, so this node supplies no editor of its own.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorInput()
     */
    @Override
    public IEditorInput getEditorInput() {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#showContextMenu()
     */
    @Override
    public void showContextMenu(Control control) {
    }

    @Override
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    @Override
    public void doKeyListener(Control control, KeyEvent ke) {
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildrenNumberForPastille()
     */
    @Override
    public int getChildrenNumberForPastille() {
        // Zero regardless of how many type children getChildren would build.
        return 0;
    }

    /**
     * The hash is the parent's hash joined to the class name. For example, a parent hash of 42
     * hashes the string "42 ca.ralvivio.ofys.ui.preferences.labeldef.ListLabelDefElement". The
     * parent must be non-null.
     */
    @Override
    public int hashCode() {
        return new String(new StringBuilder(
            String.valueOf(parent.hashCode())).append(" ")
            .append(getClass().getName()).toString()).hashCode();
    }

    @Override
    public boolean equals(Object toCompare) {
        boolean ret = false;
        // Equality rests on the hash code alone, so both sides need a non-null parent, and any two
        // ListLabelDefElement objects whose parents hash alike are equal.
        if ((toCompare instanceof ListLabelDefElement)
            && (toCompare.hashCode() == hashCode())) {
            ret = true;
        }
        return ret;
    }
}
