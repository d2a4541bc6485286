/* Stand-in for the maker's outside library ca.ralvivio.swt.layout (not published): only what this program calls. */
package ca.ralvivio.swt.layout;

import org.eclipse.swt.SWT;

/** Layout data of a child of a MyFormLayout: its four attachments and an optional size. */
public final class MyFormData {

	public MyFormAttachment top;
	public MyFormAttachment left;
	public MyFormAttachment right;
	public MyFormAttachment bottom;
	public int width = SWT.DEFAULT;
	public int height = SWT.DEFAULT;
}
