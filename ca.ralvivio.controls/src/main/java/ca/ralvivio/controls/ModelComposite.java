package ca.ralvivio.controls;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite that uses a model object
 * 
 *
 * @param <E> Model object class
 */
public abstract class ModelComposite<E> extends Composite {
	/**
	 * Null until setModel is called.
	 */
	private E model = null;
	
	/**
	 * Must extend this abstract component which is a composite
	 * 
	 * @param parent Composite parent
	 * @param style Composite style
	 */
	public ModelComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Return the model object
	 * @return Model object
	 */
	public E getModel() {
		return model;
	}

	/**
	 * Set the model object and show its data
	 * @param model Model object
	 */
	public void setModel(E model) {
		// The field is assigned before showDataObject runs, so implementations read the new value
		// through getModel. A null model is passed through as well.
		this.model = model;
		this.showDataObject();
	}

	/**
	 * Abstract method that fill controls with model object data
	 * The model object is stored in the composite inside the model field 
	 */
	public abstract void showDataObject();
}
