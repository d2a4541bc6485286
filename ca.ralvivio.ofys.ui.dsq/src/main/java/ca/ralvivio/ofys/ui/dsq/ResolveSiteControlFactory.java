/*
 * Builds a push button for a site editor that looks up the edited site in the DSQ and copies the
 * chosen location into it. On click it takes the XSite from the editor input and runs
 * FindLocationAction in a cancelable progress dialog that fills a shared list. The result is then
 * picked: a single result is used after an info message, several go through ChooseLocationDialog,
 * and none leaves the site untouched. The chosen location's identifier, code, names, phone and
 * address overwrite the site fields, then the editor re-checks its dirty state and redisplays.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IControlFactory;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.form.MyButton;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ResolveSiteControlFactory implements IControlFactory
{
	private static final Logger logger = Logger.getLogger(ResolveSiteControlFactory.class.getName());
	
	public Control newControl(BaseEditor parentEditor, Composite parent, IConfigurationElement e)
	{
		MyButton btnResolveSite = new MyButton(parent, "Rechercher le site au DSQ", SWT.PUSH, parentEditor.getToolkit());
		btnResolveSite.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If the editor input is not an EditorInput holding an XSite, the click does
				// nothing.
				final XSite site = getSite(parentEditor);
				if (site!=null)
				{
					// Final so the anonymous runnable can fill it; it is read only after run
					// returns, when the search has ended.
					final List<ILocation> locations = new ArrayList<>();
					MyProgressMonitorDialog progressDialog = new MyProgressMonitorDialog(parentEditor.getSite().getShell());
					progressDialog.setInterruptOnCancel(true);
					try
					{
						progressDialog.run(true, true, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
							{
								try
								{
									// A failed search is reported to the user inside the runnable
									// and not rethrown, so the code below just sees an empty list.
									List<ILocation> list = new FindLocationAction().find(site, monitor);
									if (list!=null)
									{
										locations.addAll(list);
									}
								}
								catch (Exception ex)
								{
									MessageUtil.show(parentEditor.getSite().getShell(), ex);
								}
							}
						});
					}
					catch (InvocationTargetException ex)
					{
						// Logged with an empty message plus a generic error dialog; an interrupt
						// from cancelling falls through silently with whatever the list holds.
						logger.log(Level.SEVERE, "", ex);
						MessageUtil.unexpectedExceptionMsg(parentEditor.getSite().getShell());
					}
					catch (InterruptedException ex)
					{
						// nothing to do
					}
					ILocation location = null;
					// Example: 0 results leave location null and nothing changes, 1 result is
					// applied directly, 3 results open the chooser.
					if (locations.size()==1)
					{
						location = locations.get(0);
						MessageUtil.infoMsg(parentEditor.getSite().getShell(), "La recherche à retourné un seul résultat \n "+DsqFormatter.formatLocation(location));
					}
					else if (locations.size()>0)
					{
						ChooseLocationDialog dialog = new ChooseLocationDialog(parentEditor.getSite().getShell(), locations);
						dialog.open();
						// Closing the chooser without OK, or OK with nothing selected, leaves
						// location null so the site is not modified.
						if (dialog.isOk())
						{
							if (dialog.getSelection()!=null)
							{
								location = dialog.getSelection();
							}
						}
					}
					if (location!=null)
					{
						site.setDsqNiu(location.getNIU().value());
						site.setCode(location.getCode());
						site.setNameOfficial(location.getName());
						// Both the official and the common name take the location's single name.
						site.setNameCommon(location.getName());
						site.setPhonenumber1(location.getAddress().telecom);
						site.setCity(new XCity(location.getAddress().city));
						// City, country and province are new data objects built from the address
						// strings, replacing the site's previous ones.
						site.setCountry(new XCountry(location.getAddress().country));
						site.setProvince(new XProvince(location.getAddress().state));
						site.setPostalCode(location.getAddress().postalCode);
						site.setStreet(location.getAddress().street);
						// Marks the site modified first so checkDirty sees the change;
						// showAllDataObject then refreshes the displayed fields.
						site.setUpdated();
						parentEditor.checkDirty();
						parentEditor.showAllDataObject();
					}
				}
			}
		});
		return btnResolveSite.getControl();
	}
	
	private static XSite getSite(BaseEditor parentEditor) {
		XSite result = null;
		IEditorInput editorInput = parentEditor.getEditorInput();
		if (editorInput instanceof EditorInput) {
			EditableDataObject completeDataObject = ((EditorInput)editorInput).getCompleteDataObject();
			if (completeDataObject instanceof XSite) {
				result = (XSite)completeDataObject;
			}
		}
		return result;
	}

}
