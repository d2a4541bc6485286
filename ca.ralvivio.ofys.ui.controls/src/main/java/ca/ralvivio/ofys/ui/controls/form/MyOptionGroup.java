/*
 * Shows one check button per added item inside a group, laid out in a horizontal row with 5-pixel
 * margins and adapted to the given form toolkit. addItem() creates a button labelled with
 * String.valueOf(item) and appends the button and the item to two parallel lists, so button i
 * belongs to item i. getSelection() walks those lists and returns the items whose buttons are
 * checked, in the order they were added.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MyOptionGroup<E> extends FontAwareGroup {

	/**
	 * Kept index-aligned with buttons; addItem() appends to both together and nothing removes from
	 * either.
	 */
	private final List<E> items = new ArrayList<E>();
	private final List<MyButton> buttons = new ArrayList<MyButton>();
	private FormToolkit toolkit;
	
	public MyOptionGroup(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		this.toolkit = toolkit;
		this.toolkit.adapt(this);
		RowLayout layout = new RowLayout( SWT.HORIZONTAL);
		layout.marginHeight = 5;
		layout.marginWidth=  5;
		this.setLayout(layout);
		
		// On each resize, layout(true, true) redoes the row layout for all descendants so the
		// buttons are placed to fit the new size.
		this.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				layout(true,true);
			}
		});

	}

	public void addItems(E[] items){
		
		for (E e : items){
			addItem(e);
		}
	}
	
	public void addItem(E item){
		// Duplicate items each get their own button and entry, so getSelection() can return the
		// same item twice.
		MyButton bu = new MyButton(this,String.valueOf(item), SWT.CHECK, toolkit);
		this.buttons.add(bu);
		this.items.add(item);
	}
	
	/**
	 * Builds a new mutable list on each call; it is empty when no button is checked.
	 */
	public List<E> getSelection(){
		ArrayList<E> result = new ArrayList<E>(this.buttons.size());
		for (int i=0;i<this.buttons.size();i++){
			MyButton b = this.buttons.get(i);
			if (b.getSelection()){
				result.add(this.items.get(i));
			}
		}
		return result;
	}

	@Override
	protected void checkSubclass() {
		//Disable the check that prevents subclassing of SWT components
	}
	
}
