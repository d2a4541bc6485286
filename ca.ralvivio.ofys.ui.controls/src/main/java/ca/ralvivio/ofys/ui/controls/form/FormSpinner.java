/*
 * Places a toolkit label and an SWT Spinner side by side in a FillLayout with a 3-pixel margin.
 * Value, range, digits, focus, visibility and data calls are forwarded to the spinner. The text
 * calls are split: setText writes the label, while getText returns the spinner value as a string.
 * A traverse listener lets Tab move on from the spinner, and setStringValue parses text into the
 * spinner value.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.library.log.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormSpinner extends Composite {

	public Spinner mySpinner;
	public Label myLabel;

	public FormSpinner(final Composite parent, final FormToolkit toolkit) {
		this(parent, toolkit, SWT.NONE);
	}

	public FormSpinner(final Composite parent, final FormToolkit toolkit, final int style) {
		super(parent, SWT.NONE);
		final FillLayout layout = new FillLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		setLayout(layout);
		// The label is created first, so it sits left of the spinner in the horizontal FillLayout.
		myLabel = toolkit.createLabel(this, "", SWT.NONE);
		mySpinner = new Spinner(this, style);
		toolkit.adapt(this);
		mySpinner.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(final TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					// Forcing doit on Tab-next makes the traversal out of the spinner happen.
					e.doit = true;
				}
			}
		});
	}

	public void setMinMax(final int min, final int max) {
		// SWT ignores a minimum at or above the current maximum, so the maximum is raised first then.
		if (min >= mySpinner.getMaximum()) {
			mySpinner.setMaximum(max);
		}
		mySpinner.setMinimum(min);
		mySpinner.setMaximum(max);
	}

	public void setMin(final int min) {
		mySpinner.setMinimum(min);
	}

	public void setMax(final int max) {
		mySpinner.setMaximum(max);
	}

	public void setDigits(final int digits) {
		mySpinner.setDigits(digits);
	}

	public int getDigits() {
		return mySpinner.getDigits();
	}

	public void setValue(final int value) {
		mySpinner.setSelection(value);
	}

	/**
	 * Returns the raw selection: with 2 digits, a displayed 1.50 is returned as 150.
	 */
	public int getValue() {
		return mySpinner.getSelection();
	}

	/**
	 * Returns the spinner value, not the label text written by setText.
	 */
	public String getText() {
		return String.valueOf(getValue());
	}

	public void setStringValue(final String value) {
		// MIN_VALUE marks "no value": null or empty input leaves the spinner unchanged, and so
		// does "-2147483648", which parses to the marker.
		int iValue = Integer.MIN_VALUE;
		try {
			if (value != null && value.length() > 0) {
				iValue = Integer.parseInt(value);
				if (iValue != Integer.MIN_VALUE) {
					mySpinner.setSelection(iValue);
				}
			}
		} catch (final Exception e) {
			// Non-numeric text such as "abc" is logged, and the current value is kept.
			Log.severe("Erreur", e);
		}
	}

	public void setText(final String s) {
		myLabel.setText(s);
	}

	@Override
	public boolean setFocus() {
		return mySpinner.setFocus();
	}

	private org.eclipse.swt.graphics.Color backgroundColor;

	public void setBackgroundColor(final Color color) {
		backgroundColor = color;
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		mySpinner.setVisible(visible);
	}

	@Override
	public boolean getVisible() {
		// Visibility is read from the spinner alone.
		return mySpinner.getVisible();
	}

	@Override
	public Object getData() {
		return mySpinner.getData();
	}

	public void setData(final Object obj) {
		mySpinner.setData(obj);
	}

	@Override
	public Object getData(final String key) {
		return mySpinner.getData(key);
	}

	@Override
	public void setData(final String key, final Object obj) {
		mySpinner.setData(key, obj);
	}

}
