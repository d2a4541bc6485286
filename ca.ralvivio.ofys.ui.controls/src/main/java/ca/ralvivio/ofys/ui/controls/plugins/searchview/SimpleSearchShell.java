/*
 * Wraps a search composite in its own modal, closable, resizable shell and sends each search to
 * the subclass's search method. When the application has no session, the shell shows only a
 * warning composite and the search composite is never created, so every setter and action then
 * does nothing. Callers configure it through the setters, then call open, which sizes, centers and
 * shows the shell.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ProviderAR;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

public abstract class SimpleSearchShell <A> {
	
	private Shell shell;
	/**
	 * Stays null when there was no session at construction, which is why each public method checks
	 * it before delegating.
	 */
	private SimpleSearchComposite<A> simpleSearchComposite;

	public SimpleSearchShell(Shell parent) {
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		
		if (Application.get().getGlobalInstances().getSession() == null) {
			new NoSessionWarningComposite(shell, SWT.NONE);
		} else {
			simpleSearchComposite = new SimpleSearchComposite<A>(shell, SWT.NONE) {
				@Override
				public List<A> search(String searchString) {
					return SimpleSearchShell.this.search(searchString);
				}
	
				@Override
				public void close() {
					shell.close();
				}
	
				@Override
				protected
				SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
					// The composite gets no column choices and no preferences key from this shell.
					return null;
				}
	
				@Override
				protected String getPreferencesKeys() {
					return null;
				}				
			};
		}
	}	
	
	public void open() {
		// The fixed 400 by 400 size is set before centering so that the centering uses the final
		// size.
		shell.setSize(400,  400);
		UI.centerComposite(shell, shell.getParent());		
		shell.open();
	}
	
	protected abstract List<A> search(String searchString);
	
	public void setLabelProvider (
			ProviderAR<A,String> labelProvider) {
		if (simpleSearchComposite != null) {
			simpleSearchComposite.setLabelProvider(labelProvider);
		}
	}

	public void setReferenceControl(Object referencedControl) {
		if (simpleSearchComposite != null) {
			simpleSearchComposite.setReferenceControl(referencedControl);
		}
	}

	public void setSearchText(String searchString) {
		if (simpleSearchComposite != null) {
			simpleSearchComposite.setSearchText(searchString);
		}
	}
	
	public void doSearch() {
		if (simpleSearchComposite != null) {
			simpleSearchComposite.doSearch();
		}
	}
	
	public void hideTextControl() {
		if (simpleSearchComposite != null) {
			simpleSearchComposite.hideTextControl();
		}
	}
}
