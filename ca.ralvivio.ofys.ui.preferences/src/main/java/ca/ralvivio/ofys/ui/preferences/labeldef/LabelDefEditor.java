/*
 * Editor page for the label definitions of one type, read from the editor input's TypeDataObject.
 * When the input has no complete object yet, initDataOverride asks the server for the definitions
 * of that type, wraps the returned list in an XCommonContainer and passes it to
 * initializeCompleteDataObject on the SWT display thread. createMyControl fills the page with a
 * LabelDefControl, and showDataObject feeds it the container's objects and the type. Dirty state
 * is the container's own dirty flag.
 */
package ca.ralvivio.ofys.ui.preferences.labeldef;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCommonContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LabelDefEditor extends BaseEditor {

	private final static Logger logger = Logger.getLogger(LabelDefEditor.class.getName());
	
	private LabelDefControl control;

	@Override
	public String getEditorTitle() {
		final XLabelResType type = getType();
		// A missing type shows as "?" in the title.
		String s = Messages.getString("MOTS_CLES") + " ";
		if (type != null) {
			s += getType().toString();
		}
		else {
			s += "?";
		}
		return s;
	}

	@Override
	public Image getTitleImage() {
		return ResourceGetter.getImage("images/label.gif");
	}

	private XLabelResType getType() {
		// Returns null when either the input or its data object is absent; otherwise reads the
		// type field of the TypeDataObject.
		final EditorInput input = (EditorInput) getEditorInput();
		return input == null ? null : input.getDataObject() == null ? null
						: ((TypeDataObject) input.getDataObject()).type;
	}

	private XCommonContainer<XLabelDef> getContainer() {
		final EditorInput input = (EditorInput) getEditorInput();
		// The complete data object is the loaded container, or null before loading has finished.
		return input == null ? null : (XCommonContainer<XLabelDef>) input.getCompleteDataObject();
	}

	@Override
	public void setFocus() {
		setToolBarStatus();

	}

	@Override
	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/label.gif");
	}

	@Override
	public void initDataOverride() {
		final XCommonContainer<XLabelDef> completeDataObject = getContainer();
		final TypeDataObject dataObject = (TypeDataObject) ((EditorInput) getEditorInput()).getDataObject();
		if (completeDataObject != null) {
			initializeCompleteDataObject(completeDataObject);
		}
		else {
			final JobCallback callback = new JobCallback(
							Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) {
				@Override
				public void responseReceived(final ReturnObject response) {
					// A missing response or a payload that is not a List is dropped and nothing is
					// initialized.
					if (response == null || !(response.getObj() instanceof List<?>)) {
						return;
					}
					final List<XLabelDef> lst = (List<XLabelDef>) response.getObj();
					final XCommonContainer<XLabelDef> container = new XCommonContainer<XLabelDef>(lst);
					// Initialization is posted with asyncExec because the response arrives through
					// the job callback and widgets must be touched on the display thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							initializeCompleteDataObject(container);
						}
					});
				}
			};
			try {
				CommonAccessorClient.getInstance().findLabelDef(
								dataObject.type, callback, Application.get().getGlobalInstances().getSession());
			}
			catch (final CannotConnectToServerException e) {
				MessageUtil.cannotConnectToServerExceptionMsg();
				callback.kill();
				return;
			}
			catch (final Exception e) {
				callback.kill();
				logger.log(Level.SEVERE, "Erreur", e);
				return;
			}
		}
	}

	@Override
	public void createMyControl(final Composite parent) {
		control = new LabelDefControl(parent, this, toolkit) {
			@Override
			protected int getInternalSectionStyle() {
				return 64;
			}
		};
		// The type is set right after creation so new rows and the merge search use it.
		control.setFixedType(getType());
		final FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		final FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		control.setLayoutData(data);

	}

	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return CommonAccessorClient.getInstance();
	}

	@Override
	public boolean isDataDirty() {
		// Before the container is loaded the editor reports clean.
		if (getEditorInput() != null && getContainer() != null && getContainer().isDirty()) {
			return true;
		}
		return false;
	}

	@Override
	public void setToolBarStatus() {

	}

	@Override
	public void showDataObject() {
		final XCommonContainer<XLabelDef> container = getContainer();
		if (container == null) {
			// Without a container the table gets an empty list instead of null.
			control.setStatusList((IEditableDataObjectList<XLabelDef>) new EditableDataObjectList());
		}
		else {
			control.setStatusList(container.getObjects());
		}
		// Set again on every show, in case the input's type changed since creation.
		control.setFixedType(getType());
	}
}
