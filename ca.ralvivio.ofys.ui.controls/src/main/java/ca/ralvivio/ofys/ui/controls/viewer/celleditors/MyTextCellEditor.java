/*
 * Base text cell editor that widens its layout and supplies static helpers for fixed-width number
 * text. decFormat rounds and left-pads a number; its float and Object overloads and moneyFormat
 * convert their input and delegate to it, and padL with replicate does the padding.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.util1.StringUtils;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class MyTextCellEditor extends TextCellEditor
{
    public MyTextCellEditor()
    {
        super();
    }

    public MyTextCellEditor(Composite parent)
    {
        super(parent);
    }

    public MyTextCellEditor(Composite parent, int style)
    {
        super(parent, style);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.CellEditor#getLayoutData()
     */
    @Override
    public LayoutData getLayoutData()
    {
        // Every subclass editor gets a minimum width of 15 and grabs extra horizontal space.
        LayoutData layoutData = super.getLayoutData();
        
        layoutData.minimumWidth = 15;
        layoutData.grabHorizontal = true;

        return layoutData;
    }
    /**
     * The width is pi integer places plus d decimals and the dot, or pi alone when d is 0. The
     * exact binary value of n is rounded half-up to d places, then padded on the left with zeros
     * or cut on the left to that width. Example: (7.25, 2, 2) gives "07.25", and (123.456, 2, 2)
     * gives "123.46" cut to "23.46".
     */
    public static String decFormat(double n, int pi, int d)
    {
    	int i = pi;
    	i = i < 1 ? 1 : i;
    	i = pi + (d == 0 ? 0 : d + 1);
    	String valS = new BigDecimal(n).setScale(d, BigDecimal.ROUND_HALF_UP).toString();
    	return padL(valS, i, "0");
    }
    public static String decFormat(float f, int i, int d)
    {
    	return MyTextCellEditor.decFormat((double)f, i, d);
    }
    /**
     * Double, Float and numeric String values are formatted, while null and other types format 0.
     * A non-numeric String throws NumberFormatException from Double.parseDouble.
     */
    public static String decFormat(Object o, int pi, int d)
    {
    	if (o != null)
        	if (o instanceof Double)
        		return MyTextCellEditor.decFormat(((Double)o).doubleValue(), pi, d);
        	else if (o instanceof Float)
        		return MyTextCellEditor.decFormat(((Float)o).doubleValue(), pi, d);
        	else if (o instanceof String)
        		return MyTextCellEditor.decFormat(Double.parseDouble((String)o), pi, d);
        	else
        		return MyTextCellEditor.decFormat(0F, pi, d);
    	else
    		return MyTextCellEditor.decFormat(0F, pi, d);
    }
    /**
     * lenTotal counts the whole result, so lenTotal-3 integer places leave room for the dot and
     * two decimals; blank strings count as 0. With the default of 7, 12.5 gives "0012.50".
     */
    public static String moneyFormat(Object s, int lenTotal)
    {
    	double d = 0;
		if (s instanceof Double )
			d = ((Double)s).doubleValue();
		else if (s instanceof Float )
			d = ((Float)s).doubleValue();
		else if (s instanceof String )
			d = Double.parseDouble(StringUtils.isBlank((String)s) ? "0" : (String)s);
    	return MyTextCellEditor.decFormat(d, lenTotal-3, 2);
    }
    public static String moneyFormat(Object s)
    {
    	return MyTextCellEditor.moneyFormat(s, 7);
    }
	/**
	 * The pad string is repeated once per missing character, so a pad longer than one character
	 * makes the result longer than i.
	 */
	public static String padL(String s, int i, String p)
	{
		String ss = s == null ? "" : s.trim();
		int l = ss.length();
		if (l < i)
		{
			StringBuffer buf = new StringBuffer(i);
			buf.append(replicate(p, i-l) + ss);
			return buf.toString();
		}
		else if (l > i)
			//On coupe a gauche
			return ss.substring(l-i);
		else
			return ss;
	}
	public static String replicate(String s, int i)
	{
		StringBuffer buf = new StringBuffer(i);
		for (int j=0;j<i;j++)
			buf.append(s);
		return buf.toString();
	}
}
