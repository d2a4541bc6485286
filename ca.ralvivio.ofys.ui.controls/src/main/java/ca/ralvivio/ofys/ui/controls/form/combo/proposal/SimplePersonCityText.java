/*
 * Binds a city text field to the city, province and country of an ISimplePerson. Choosing a city
 * proposal writes the city, the proposal city's province and a fixed CANADA country into the
 * current person, then asks the editor to redisplay all data. Typing in the field updates only the
 * city. setPerson must be called before the field is edited, because the modify handler uses the
 * person without a null check.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISimplePerson;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SimplePersonCityText implements IControl {

	private ISimplePerson patient;
	private CityText cityText;
	private IBaseEditor baseEditor;

	public SimplePersonCityText(final IBaseEditor baseEditor, final Composite parent, final int style, final FormToolkit toolkit) {
		this.baseEditor = baseEditor;
		this.cityText = new CityText(parent, style, toolkit);
		this.cityText.getCityContentProposal().getContentProposalAdapter().addContentProposalListener(new IContentProposalListener() {
			@Override
			public void proposalAccepted(final IContentProposal proposal) {
				CityProposal cityProposal = (CityProposal) proposal;
				ISimplePerson currentPerson = getPerson();
				// A proposal accepted while no person is set changes nothing and skips the editor
				// refresh.
				if (currentPerson != null) {
					// City and province are stored upper-cased, so a proposal with content "abc"
					// stores new XCity("ABC").
					currentPerson.setCity(new XCity(cityProposal.getContent().toUpperCase()));
					currentPerson.setCountry(new XCountry("CANADA"));
					currentPerson.setProvince(new XProvince(cityProposal.getCity().province.toUpperCase()));
					SimplePersonCityText.this.baseEditor.showAllDataObject();
				}
			}
		});
		addModifyListener(new EditorModifyListener(this.baseEditor, SWT.Modify) {
			@Override
			public void edited(final Event e) {
				String text = SimplePersonCityText.this.getText();
				// Non-blank text is stored untrimmed as the city; blank or empty text sets the
				// city to null.
				if (StringUtils.isNotBlank(text)) {
					SimplePersonCityText.this.getPerson().setCity(new XCity(SimplePersonCityText.this.getText()));
				} else {
					SimplePersonCityText.this.getPerson().setCity(null);
				}
			}
		});

	}

	public ISimplePerson getPerson() {
		return this.patient;
	}

	/**
	 * Replacing the person reloads the field: null empties it, and otherwise the person's city is
	 * selected in the city field.
	 */
	public void setPerson(final ISimplePerson person) {
		this.patient = person;
		if (this.patient == null) {
			cityText.selectNone();
		} else {
			cityText.select(this.patient.getCity());
		}
	}

	@Override
	public Control getControl() {
		return this.cityText.getControl();
	}

	@Override
	public void setEnabled(final boolean v) {
		this.cityText.setEnabled(v);
	}

	public void setVisible(final boolean b) {
		this.cityText.setVisible(b);
	}

	public String getText() {
		return this.cityText.getText();
	}

	public void setText(final String text) {
		this.cityText.setText((text));
	}

	public void addModifyListener(final ModifyListener listener) {
		this.cityText.addModifyListener(listener);
	}

}
