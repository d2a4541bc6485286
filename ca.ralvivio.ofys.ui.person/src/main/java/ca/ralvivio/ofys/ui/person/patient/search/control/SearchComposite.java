/*
 * Hosts the search criteria as a wrapping row of chips, led by a "+Critère" button whose popup
 * lists every CID that has a registered factory. Picking one asks that factory to create a
 * criterion control in this composite, using the current SearchController, and then lays the row
 * out again. When a chip is later disposed, its dispose listener lays the row out once more.
 * Factories must be registered with addFactory, and the controller set, before the user picks an
 * item, because both are read at that moment.
 */
package ca.ralvivio.ofys.ui.person.patient.search.control;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.controls.popup.ButtonListPopupFeature;
import ca.ralvivio.ofys.ui.person.patient.search.factory.BooleanCritFactory;
import ca.ralvivio.ofys.ui.person.patient.search.factory.DateCritFactory;
import ca.ralvivio.ofys.ui.person.patient.search.factory.ECritControlFactory;
import ca.ralvivio.ofys.ui.person.patient.search.factory.NumberCritFactory;
import ca.ralvivio.ofys.ui.person.patient.search.factory.TextCritFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SearchComposite extends Composite {

    /**
     * Keyed by each factory's crit() value, so registering a second factory for the same CID
     * replaces the first.
     */
    private Map<CID, ECritControlFactory> criterias;
    private SearchController controller;

    public SearchComposite(Composite parent, int style) {
	super(parent, style);

	Button btnMore = new Button(this, SWT.PUSH);
	btnMore.setText("+Critère");

	ButtonListPopupFeature<CID> popupFeature;
	popupFeature = new ButtonListPopupFeature<CID>(btnMore) {

	    @Override
	    protected String getTextForItem(CID e) {
		return e.toString();
	    }

	    @Override
	    protected List<CID> getItems() {
		// A fresh list is built from the map's keys on each call, so factories added after
		// construction still appear; HashMap gives no fixed order.
		return new ArrayList<CID>(SearchComposite.this.criterias.keySet());
	    }

	    @Override
	    protected void selected(CID e) {
		SearchComposite.this.add(e);
	    }
	};
	btnMore.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		popupFeature.openPopupWindow();
	    }
	});

	this.criterias = new HashMap<>();
	RowLayout layout = new RowLayout(SWT.HORIZONTAL);
	layout.wrap = true;
	layout.pack = true;
	this.setLayout(layout);

    }

    protected void add(CID e) {
	// The popup offers only keys taken from this map, so the lookup finds a factory for any item
	// chosen there.
	ECritControlFactory factory = this.criterias.get(e);

	Control control = factory.add(this, this.controller);
	control.addDisposeListener(new DisposeListener() {
	    @Override
	    public void widgetDisposed(DisposeEvent event) {
		// Laying out again on disposal closes the gap left when a chip's delete button removes it.
		SearchComposite.this.layout(true, true);
	    }

	});
	this.layout(true, true);

    }

    public void addFactory(ECritControlFactory factory) {
	if (factory == null) {
	    throw new NullPointerException("factory");
	}
	this.criterias.put(factory.crit(), factory);
    }

    /**
     * Standalone demo: registers factories for five fields, runs the SWT event loop until the
     * shell closes, then disposes the display.
     */
    public static void main(String[] args) {

	Display display = new Display();
	Shell shell = new Shell(display);
	shell.setLayout(new FillLayout());

	SearchComposite search = new SearchComposite(shell, SWT.NONE);
	search.setController(new SearchController());
	search.addFactory(new TextCritFactory(CID.FIRSTNAME));
	search.addFactory(new TextCritFactory(CID.LASTNAME));
	search.addFactory(new NumberCritFactory(CID.AGE));
	search.addFactory(new DateCritFactory(CID.BIRTHDATE));
	search.addFactory(new BooleanCritFactory(CID.DELETED));

	shell.pack();
	shell.setSize(400, 400);
	shell.open();

	while (!shell.isDisposed()) {
	    if (!display.readAndDispatch()) {
		display.sleep();
	    }
	}

	display.dispose();
    }

    public SearchController getController() {
	return this.controller;
    }

    public void setController(SearchController controller) {
	this.controller = controller;
    }
}
