/*
 * Builds a person editing form as a vertical FormLayout stack: the person section, a subclass
 * area, address, contact information, sites, a second subclass area and the user section, each
 * attached below the one before. Subclasses supply the edited person through getPerson and fill
 * the two extension composites while createMyControl runs. Before saving, the person's contact
 * list is normalized: blank entries are marked deleted, and only the first text-message cell and
 * the first email keep their primary type. A focus listener on the address section briefly moves
 * focus to the contact section and then back.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.IEditionListener;
import ca.ralvivio.ofys.ui.person.address.AddressControl;
import ca.ralvivio.ofys.ui.person.contact.ContactInformationControl;
import ca.ralvivio.ofys.ui.person.site.SitesControl;
import ca.ralvivio.ofys.ui.person.user.UserControl;
import ca.ralvivio.util1.StringUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BasePersonEditor extends BaseSubEditor implements IEditorPart {

	protected final static String PERSONNE = Messages.getString("PERSONNE");

	protected PersonControl personControl;
	protected FontAwareSection sectionPerson;
	private Composite subComposite;
	private Composite subCompositeEx;
	protected AddressControl addressControl;
	protected boolean addressControlShowValidationStatus = false;
	protected ContactInformationControl contactControl;
	/**
	 * Read only when the contact control is constructed in createMyControl, so a subclass must set
	 * it before that call for it to take effect.
	 */
	protected boolean contactControlShowValidationStatus = false;
	protected SitesControl siteControl;
	protected UserControl userControl;
	protected FontAwareSection sectionUser;
	/**
	 * Holds the user section, which is the bottom control of the stacked layout.
	 */
	protected Control lastControl;
	/**
	 * Time in milliseconds of the last automatic focus move to the contact section; starting at 0
	 * means the first focus event on the address section always passes the one-second check.
	 */
	protected long lastTimeAutoFocus = 0L;

	public BasePersonEditor(BaseMultiEditor parentEditor) {
		super(parentEditor);
	}

	@Override
	public void createMyControl(Composite parent) {
		System.out.println("BasePersonEditor");
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		// TWISTIE with EXPANDED gives a collapsible section that starts open.
		sectionPerson = new FontAwareSection(parent, Section.TWISTIE | Section.EXPANDED, toolkit);
		sectionPerson.setText(PERSONNE);
		toolkit.createCompositeSeparator(sectionPerson);

		personControl = new PersonControl(sectionPerson, toolkit, (PersonMultiEditor) getParentEditor());

		sectionPerson.setClient(personControl);
		sectionPerson.addExpansionListener(new IExpansionListener() {

			@Override
			public void expansionStateChanging(ExpansionEvent e) {
			}

			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				personControl.setFirstFocus();
			}
		});

		sectionPerson.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				personControl.setFocusToFirst();
			}
		});
		// The user section is created here but laid out last, below subCompositeEx.
		sectionUser = new FontAwareSection(parent, Section.TWISTIE | Section.EXPANDED, toolkit);
		sectionUser.setText(Messages.getString("UTILISATEUR"));

		toolkit.createCompositeSeparator(sectionUser);
		sectionUser.setLayout(new FormLayout());

		userControl = new UserControl(sectionUser, toolkit, (PersonMultiEditor) getParentEditor());
		sectionUser.setClient(userControl);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		userControl.setLayoutData(data);

		subComposite = toolkit.createComposite(parent);
		// Subclass hook that runs after the person and user controls exist but before the address,
		// contact and site controls are created.
		createSubControl(subComposite);

		this.addressControl = new AddressControl(parent, (PersonMultiEditor) getParentEditor(), toolkit) {
			@Override
			protected int getInternalSectionStyle() {
				int rc = super.getInternalSectionStyle();
				// ORing in EXPANDED makes the address section start open, whatever the base style
				// is.
				return rc | Section.EXPANDED;
			}
		};

		contactControl = new ContactInformationControl(parent, (PersonMultiEditor) getParentEditor(), toolkit, contactControlShowValidationStatus) {
			@Override
			protected int getInternalSectionStyle() {
				int rc = super.getInternalSectionStyle();
				return rc | Section.EXPANDED;
			}
		};
		siteControl = new SitesControl(parent, getParentEditor(), toolkit);
		subCompositeEx = toolkit.createComposite(parent);
		createSubControlEx(subCompositeEx);

		// When the address section's first child gains focus, two timers move focus to the contact
		// section after 20 ms and back to the address section after 40 ms. The first task stamps
		// lastTimeAutoFocus, so if focusing the address section gives the child focus again, for
		// example at 5040 ms after a stamp at 5020 ms, the 20 ms gap is within the 1000 ms window
		// and no new cycle starts.
		addressControl.getSection().getChildren()[0].addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				java.util.Timer t;

				// Skip when the focus was moved automatically less than a second ago
				if ((Calendar.getInstance().getTimeInMillis() - lastTimeAutoFocus) > 1000L) {
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							// Timer tasks run off the UI thread, and SWT widgets may only be
							// touched on the display thread, so the work goes through syncExec.
							// The isDisposed check covers an editor closed before the timer fires.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									if (!contactControl.getSection().isDisposed()) {
										lastTimeAutoFocus = Calendar.getInstance().getTimeInMillis();

										contactControl.getSection().setFocus();
									}
								}
							});
						};
					};
					t = new java.util.Timer();
					// The 20 ms delay is shorter than task2's 40 ms, so the contact section is
					// focused before focus returns to the address section.
					t.schedule(task, 20);

					TimerTask task2 = new TimerTask() {
						@Override
						public void run() {
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									if (!addressControl.getSection().isDisposed()) {
										addressControl.getSection().setFocus();
									}
								}
							});
						};
					};
					Timer t2 = new java.util.Timer();
					t2.schedule(task2, 40);
				}
			}
		});

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		sectionPerson.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionPerson, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// An empty subclass composite gets height 0, so it leaves no gap between the person
		// section and the address control.
		if (subComposite.getChildren() != null && subComposite.getChildren().length == 0) {
			data.height = 0;
		}

		subComposite.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(subComposite, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);

		addressControl.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(addressControl, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);

		contactControl.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(contactControl, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);

		siteControl.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(siteControl, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// As above, an empty extension composite takes no height between the sites control and the
		// user section.
		if (subCompositeEx.getChildren() != null && subCompositeEx.getChildren().length == 0) {
			data.height = 0;
		}

		subCompositeEx.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(subCompositeEx, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		sectionUser.setLayoutData(data);

		lastControl = sectionUser;
	}

	public void addEditionListener(IEditionListener listener) {
		// Adds to the listener list inherited from BaseSubEditor.
		lstListener.add(listener);
	}

	/**
	 * May return null; justBeforeSaving then skips contact normalization.
	 */
	protected abstract XPerson getPerson();

	protected abstract void createSubControl(Composite parent);

	protected abstract void createSubControlEx(Composite parent);

	public Composite getSubComposite() {
		return subComposite;
	}

	public Composite getSubCompositeEx() {
		return subCompositeEx;
	}

	public AddressControl getAddress() {
		return this.addressControl;
	}

	public ContactInformationControl getContact() {
		return this.contactControl;
	}

	public SitesControl getSiteControl() {
		return this.siteControl;
	}

	@Override
	public void justBeforeSaving() {

		XPerson person = getPerson();
		XContactInformation texto = null;
		XContactInformation email = null;

		if (person != null) {
			EditableDataObjectList<XContactInformation> contactsInformations = person.getLstContactInformation();
			if (contactsInformations != null && !contactsInformations.isEmpty()) {
				for (XContactInformation contactInformation : contactsInformations) {
					if (StringUtils.isBlank(contactInformation.getContact()) && StringUtils.isBlank(contactInformation.getNote())) {
						contactInformation.setDeleted();
						continue;
					}

					if (contactInformation.getTypeContact().intValue() == XContactInformation.CONTACT_TYPE_CELL_TEXTO.intValue()) {
						if (texto == null) {
							texto = contactInformation;
							continue;
						}

						contactInformation.setTypeContact(XContactInformation.CONTACT_TYPE_CELL_AUTRE);
						continue;
					}
					if (contactInformation.getTypeContact().intValue() == XContactInformation.CONTACT_TYPE_EMAIL.intValue()) {
						if (email == null) {
							email = contactInformation;
							continue;
						}
						contactInformation.setTypeContact(XContactInformation.CONTACT_TYPE_EMAILS_AUTRES);
					}
				}
			}
		}
		// Called after normalization, so the base saving step sees the deleted flags and the
		// adjusted contact types.
		super.justBeforeSaving();
	}

}
