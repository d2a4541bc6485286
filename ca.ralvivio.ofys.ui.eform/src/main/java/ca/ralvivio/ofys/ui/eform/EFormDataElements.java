/*
 * Presents one eform data entry as a leaf tree node for a patient, supplying its label, tooltip,
 * icon and font. It hides forms of type CRDS. On double-click it loads the full form data and
 * opens it in the eform editor. Editor class, editor input and context menu are left empty, so
 * opening is handled in doDoubleClick.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformType;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class EFormDataElements  implements ITreeElements2, IFontProvider {
	private static final Logger logger = Logger.getLogger(EFormDataElements.class.getName());

	private FastDateFormat datetimeFormatter;
	private ITreeElements parent;
	private XBaseEformData data;
	private XPatient patient;

	public EFormDataElements(ITreeElements parent, XPatient patient, XBaseEformData data) {
		// Appends hours and minutes to the user's date pattern, so the time shows as, for example,
		// 14h05 after the date.
		datetimeFormatter = FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH'h'mm");
		this.parent = parent;
		this.patient = patient;
		this.data = data;
	}

	public Object[] getChildren() {
		return null;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		// Requires a non-null datetime and form; the result reads "<date time> : (Formulaire)
		// <form name> " with a trailing space.
		String datetime = datetimeFormatter.format(data.getDatetime().getTime());
		return String.format("%s : (Formulaire) %s ", datetime, data.getForm().getName());
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/eform-icon16.png");
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	@Override
	public boolean isEditRightOk() {
		return true;
	}

	/**
	 * A null form type does not equal CRDS, so such a form is shown.
	 */
	@Override
	public boolean isShowRightOk() {
		// on affiche pas le CRDS
		return !XEformType.CRDS.equals(data.getForm().getType());
	}

	@Override
	public void showContextMenu(Control control) {
		
	}

	@Override
	public int showForPerspective() {
		return 1;
	}
	
	public int hashCode() {
		// Joins the parent's hash, the data's hash and the class name into one string and hashes
		// that string; both parent and data must be non-null.
		return (new String(parent.hashCode() + " " + data.hashCode() + " " + this.getClass().getName())).hashCode();
	}
	
	public boolean equals(Object toCompare) {
		// Equality looks only at the wrapped data, not at the parent or the patient.
		boolean ret = false;
		if (toCompare instanceof EFormDataElements) {
			if (((EFormDataElements)toCompare).data.equals(this.data)) {
				ret = true;
			}
		}
		return ret;
	} // equals

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
		/*
		 * nothing to do
		 */
	}
	
	@Override
	public void doDoubleClick()  {
		try {
		    // The controller is given the patient stored on the data entry, while the editor input
		    // below gets the patient this node was built with.
		    PatientEformController patientEformController = new PatientEformController();
	        patientEformController.setPatient(data.getPatient());    
	        XEformData fullData = patientEformController.newFormData(data);
	            
	        SimpleEFormInput input = new SimpleEFormInput(fullData, patient, true);
	        BaseEditor.openEditorSafe(input, SimpleEFormEditor.class.getName());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error", e);
		}
	}

	@Override
	public void doSelect() {
		/*
		 * nothing to do at this time
		 */
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

	@Override
	public Font getFont(Object element) {
		return ResourceGetter.getFontNormal();
	}

}
