/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/** Supplies the operators and the value control of the rows of one field. */
public interface ICriteriaRowFactory {

	/** Text shown between the field and the operator, or null for none. */
	String getOperatorPrefix();

	List<? extends ICriteriaOperator> getOperators();

	ICriteriaOperator getDefaultOperator();

	/**
	 * Creates in parent the controls that edit the value for operator, and returns the object
	 * those controls keep up to date (null when the operator takes no value). valueReference is
	 * the object returned for the row before, or null.
	 */
	Object createValueControl(Composite parent, ICriteriaOperator operator, Object valueReference);
}
