/*
 * Provides a keyboard-driven completion popup for a control. The popup is a shell holding an SWT
 * list of proposals, an optional two-label text bar beneath it, and a side InformationPopup that
 * shows details for the selected proposal. Subclasses supply the items, the proposer cycling
 * (reset, next, previous), acceptance and special-key handling, while label providers turn items
 * into text. Ctrl+Space on the control opens the popup or cycles proposers. Once it is open, key
 * releases on the list drive selection, proposer switching, acceptance and closing, and other
 * unmodified keys are forwarded back to the control.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.ofys.ui.controls.popup.PopupFeature;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A is the proposal item type; K is whatever value a subclass binds to a special key stroke and
 * receives back in specialKeyHitted.
 */
public abstract class ProposerPopup<A, K> extends PopupFeature {	
		private List list;
		private Label textBarLocation;
		private Label textBarAction;
		private CompletionLabelProvider<A> infoProvider;
		private CompletionLabelProvider<A> labelProvider;
		/**
		 * Last index passed to select after wrapping; starts at 0. selectNext and selectPrev treat
		 * -1 as "nothing selected", but select never stores -1.
		 */
		private int selectedIndex =0;
		private InformationPopup infoPopup;
		/**
		 * Key strokes mapped to subclass values; it is a HashMap, so if several strokes match one
		 * event, which one wins is not defined.
		 */
		private Map<KeyStroke, K> specialsKeys;
		private boolean showTextBar;
		


		public ProposerPopup(Control control, CompletionLabelProvider<A> infoProvider,  CompletionLabelProvider<A> labelProvider) {	
			super(control);		
			this.showPopupDown = true;
			this.infoProvider = infoProvider;
			this.labelProvider = labelProvider;
			specialsKeys = new HashMap<KeyStroke, K>();
			showTextBar = false;
			// Registered at construction so Ctrl+Space on the control works before any popup shell
			// exists.
			setControlListner();
			
		}

		/**
		 * Unlike the first constructor, the label (name) provider comes first here and the info
		 * provider second.
		 */
		public ProposerPopup(Control control, CompletionLabelProvider<A> nameProvider,  CompletionLabelProvider<A> infoProvider, boolean refresListOnChange, boolean showTextBar) {	
			super(control);		
			this.showPopupDown = true;
			this.infoProvider = infoProvider;
			this.labelProvider = nameProvider;
			specialsKeys = new HashMap<KeyStroke, K>();
			this.showTextBar = showTextBar;
			setControlListner();
			
		}

		
		@Override
		protected Shell createPopupControlOverride(Shell parent) {	
			return createPopupListShell(parent);
		}
		@Override
		public void refreshPopup() {
			// The list and labels only exist after createPopupListShell has run, so before that
			// there is nothing to fill.
			if (getPopup()==null||getPopup().isDisposed())
				return;

			java.util.List<A> items = getItemsList();
			list.removeAll();
			// The items are kept as the list's data in the same order as the labels added below,
			// so a selection index maps straight back to an item in getSelection and the selection
			// listener.
			list.setData(items);
			for (A a:items) {
				list.add(labelProvider.get(a));
			}
			
			if (showTextBar) {
				String txtBarLoc = getTextBarLocationString();
				// A null string from the subclass is shown as empty text and an empty tooltip.
				textBarLocation.setText (txtBarLoc==null ? "" : txtBarLoc);
				textBarLocation.setToolTipText(txtBarLoc==null ? "" : txtBarLoc);

				String txtBarAct = getTextBarActionString();
				textBarAction.setText (txtBarAct==null ? "" : txtBarAct);
				textBarAction.setToolTipText (txtBarAct==null ? "" : txtBarAct);

			}
		}
		
		protected abstract String getTextBarLocationString();

		protected abstract String getTextBarActionString();

		public abstract java.util.List<A> getItemsList();

		protected abstract void specialKeyHitted(K key);
		
		public void addSpecialKey(KeyStroke ks, K key) {
			specialsKeys.put(ks, key);
		};
		
			@SuppressWarnings("unchecked")
			public A getSelection() {
			int si = list.getSelectionIndex();
			A a = null;
			if (si>=0) {
				// the displayed items are kept as the list's data
				java.util.List<A> o = (java.util.List<A>)list.getData();
				a = o.get(si);
			}
			return a;
		};
		
		private Shell createPopupListShell(Shell parent) 
		{
			Color whiteColor = ResourceGetter.getColor(255, 255, 255);
			Color mediumGreyColor = ResourceGetter.getColor(112, 112, 99);

			// The grey shell background shows through the 1-pixel margins and spacing set below,
			// so it acts as a border around the list and text bar.
			Shell shell = new  Shell(getControl().getShell(), SWT.BORDER) ;
			shell.setBackground (mediumGreyColor);
			
			list = new List(shell, SWT.FLAT | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE );
			
			Composite c = null;
			if (showTextBar) {
				c = new Composite(shell, SWT.FLAT);
				c.setBackground (whiteColor);
				
				textBarLocation = new Label(c,  SWT.FLAT | SWT.WRAP);
				textBarAction = new Label(c,  SWT.FLAT | SWT.RIGHT | SWT.WRAP );
				Font f = ResourceGetter.getFontSmallNormal();
				textBarAction.setFont(f);
				textBarLocation.setFont(f);
				
				textBarAction.setBackground(whiteColor);
				textBarLocation.setBackground(whiteColor);
				textBarAction.setForeground (mediumGreyColor);
				textBarLocation.setForeground (mediumGreyColor);

				FormLayout layout2 = new FormLayout();
				layout2.marginBottom = 0;
				layout2.marginTop = 0;
				layout2.marginLeft = 0;
				layout2.marginRight = 0;
				layout2.spacing = 0;
				c.setLayout (layout2);

				FormData data = new FormData();
				data.top = new FormAttachment(0);
				data.left = new FormAttachment(0);
				// The location label takes 0–47% of the bar and the action label 53–100%, leaving
				// a gap. For a 400-pixel bar, that is 0–188 and 212–400.
				data.right = new FormAttachment(47);

				textBarLocation.setLayoutData(data);

				data = new FormData();
				data.top = new FormAttachment(0);
				data.left = new FormAttachment(53);
				data.right = new FormAttachment(100);

				textBarAction.setLayoutData(data);

			}
			list.setBackground(whiteColor);
			
			int w = computeWidth();
			
			FormLayout layout = new FormLayout();
			layout.marginBottom = 1;
			layout.marginTop = 1;
			layout.marginLeft = 1;
			layout.marginRight = 1;
			layout.spacing = 1;
			shell.setLayout (layout);
			
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			// The list gets half of the computed width (250 of 500), and the info popup below gets
			// w - w/2, so for an odd width the extra pixel goes to the info popup.
			data.width = w/2;
			list.setLayoutData(data);

			if (c!=null) {
				data = new FormData();
				// Places the text bar directly under the list, stretched across the full shell
				// width.
				data.top = new FormAttachment(list);
				data.left = new FormAttachment(0);
				data.right = new FormAttachment(100);

				c.setLayoutData(data);
			}
			
			
			final List li = list;
			final CompletionLabelProvider<A> lblProv = infoProvider;
			// Shows the info provider's text for the selected item, or an empty string when there
			// is no selection. select fires this explicitly, because SWT's setSelection does not
			// send Selection events.
			list.addSelectionListener(new SelectionAdapter() {
				@SuppressWarnings("unchecked")
				@Override
				public void widgetSelected(SelectionEvent e) {
					int si = li.getSelectionIndex();
					String info = "";
					if (si>=0) {
						java.util.List<A> o = (java.util.List<A>)li.getData();
						A a = o.get(si);
						info = lblProv.get(a);
					}
					infoPopup.setText(info);
				}
			});
			
			shell.pack();
			
			infoPopup = new InformationPopup(getControl().getShell(), shell, w-w/2);
			
			// Set before setPopupListner runs, since that method attaches its focus and dispose
			// listeners through getPopup().
			this.popup = shell;	
			setPopupListner();
			return shell;		
		}
		
		private int computeWidth() {
			return 500;
		}
		
		 public void openPopupWindow() 
		 { 
		    super.openPopupWindow();
		    this.setFocusListner();
		    this.addTraverserListenerToControl();
		    // Gives the popup shell focus after opening, so key releases arrive at the list
		    // handlers rather than the control.
		    popup.setFocus();
		 };
		
		 private void setPopupListner() {
			 
			 System.out.println("SET POPUP LISTNER");
			list.addMouseListener(new MouseAdapter() {
				
		
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					selectSelectedItem();
					hidePopupWindow();		
				}
				
				
		
				
				});
			
			list.addKeyListener(new KeyAdapter() {

				public void keyReleased(org.eclipse.swt.events.KeyEvent event) {
					
					// Consumes the key while the popup is visible.
					if (getPopup()!=null && !getPopup().isDisposed() && getPopup().isVisible()) {
						event.doit = false;
					}
					
					Map.Entry<KeyStroke, K> findAKey = null; 
					
					// A stroke without modifiers matches on the typed character. Otherwise the
					// natural key must equal keyCode and all of the stroke's modifier bits must be
					// held, with extra modifiers allowed: Ctrl+D matches Ctrl+Shift+D.
					for (Map.Entry<KeyStroke, K> entry: specialsKeys.entrySet()){
						if (
								(entry.getKey().getModifierKeys()==0 && entry.getKey().getNaturalKey()==event.character)
								||
								((entry.getKey().getNaturalKey()==event.keyCode)&&(entry.getKey().getModifierKeys()&event.stateMask)==entry.getKey().getModifierKeys()))
						{
							findAKey = entry;
							break;
						}
						
					}
					
					
					// Check order matters. Ctrl+Space and the arrows are tested before special
					// keys, so a special key bound to one of them never fires, while special keys
					// take precedence over Enter and Esc.
					if (event.keyCode==SWT.SPACE&& event.stateMask==SWT.CTRL) {
						if (getPopup()!=null && !getPopup().isDisposed() && getPopup().isVisible()) {
							setToNextProposer();
							refreshPopup();
						}else {
							resetToFirstProposer();
							openPopupWindow();
						}
						select(0);
					}else if (event.keyCode==SWT.ARROW_DOWN) {
						selectNext();
						event.doit = false;
					}else if (event.keyCode==SWT.ARROW_UP) {
						selectPrev();
						event.doit = false;
					}else if (event.keyCode==SWT.ARROW_LEFT) {
						setToPrevProposer();
						refreshPopup();
						select(0);
					}else if (event.keyCode==SWT.ARROW_RIGHT) {
						setToNextProposer();
						refreshPopup();
						select(0);
					}else if (findAKey!=null){
						specialKeyHitted(findAKey.getValue());
					}else if ((event.character=='\n'||event.character=='\r')&&event.stateMask==0) {
						selectSelectedItem();
						hidePopupWindow();
					}else if (event.character==SWT.ESC) {
						hidePopupWindow();
					}else if (event.stateMask==0) {
						// Plain unmodified keys are re-sent to the control as KeyDown events, so
						// typing keeps editing the text while the list has focus.
						getControl().notifyListeners (SWT.KeyDown,UI.newKeyEvent(event));
					}
					
					
					
				
					
				}});
			
			list.getListeners(SWT.KeyUp);
			
			// Losing focus hides the popup.
			getPopup().addFocusListener(new FocusListener(){
	        	@Override
				public void focusLost(FocusEvent e) {
	        		hidePopupWindow();
				}
	        	                           
			@Override
			public void focusGained(FocusEvent e) {
				
			}});
			
			// Closes the info popup's shell along with the proposal shell, so it is not left open
			// on its own.
			getPopup().addDisposeListener(new DisposeListener() {
				  public void widgetDisposed(DisposeEvent e) {
					  if (infoPopup!=null && ! infoPopup.isDisposed()) {
						  infoPopup.getPopup().close();
					  }
					}
					});
			
			
			
		 }
		 
		 private void setControlListner() {
			getControl().addKeyListener(new KeyAdapter() {

				
					public void keyReleased(org.eclipse.swt.events.KeyEvent event) {
						
						// Unlike the list handler, this path does not call resetToFirstProposer
						// before opening, and after cycling it does not reselect index 0.
						if (event.keyCode==SWT.SPACE && event.stateMask==SWT.CTRL) {
							if (getPopup()!=null && !getPopup().isDisposed() && getPopup().isVisible()) {
								setToNextProposer();
								refreshPopup();
								
							}else {
								openPopupWindow();
								select(0);
							}
							
						}
						
					
						
					}});
		}

		/**
		 * Wraps the index by the item count: with 5 items, select(5) selects 0. It does nothing
		 * for a negative index or an empty list. It fires Selection so the info popup follows.
		 */
		private void select(int index) {
			if (index>=0 && list.getItemCount()>0) {
				selectedIndex = index%list.getItemCount();
				list.setSelection(selectedIndex);
				list.notifyListeners (SWT.Selection, new Event());
			}
			
			
			
		}
		
		/**
		 * From index 4 of 5 this calls select(5), which wraps to 0.
		 */
		private void selectNext() {
			int i = selectedIndex;
			if (i==-1) {
				i = 0;
			}else {
				++i;
			}
			select(i);
		}

		/**
		 * From index 0 of 5 this moves to 4. On an empty list the index becomes -1, which select
		 * ignores.
		 */
		private void selectPrev() {
			int i = selectedIndex;
			if (i==-1) {
				i = 0;
			}else if (i==0) {
				i = list.getItemCount()-1;
			}else {
				--i;
			}
			select(i);
		}


		 /**
		  * Indexes into a fresh getItemsList() rather than the list's data, so it relies on that
		  * method returning items in the same order as at the last refresh.
		  */
		 private void selectSelectedItem() {
				int si = list.getSelectionIndex();
				if (si>=0) {
					java.util.List<A> items = getItemsList();
					A a = items.get(si);
					selectItem(a);
				}
		 };
		
		public abstract void selectItem(A a);
		
		public abstract void resetToFirstProposer();
		public abstract void setToNextProposer();
		public abstract void setToPrevProposer();
		
		private void setFocusListner() {
			addTraverserListenerToControl();
			
		}

		/**
		 * Hides rather than disposes, so the same shell is reused on the next open, and clears the
		 * info popup's text.
		 */
		@Override
		public final void hidePopupWindow() {
			 if (getPopup()!=null && !getPopup().isDisposed()){
				 getPopup().setVisible(false);
				 removeTraverserListenerToControl();
				 infoPopup.setText("");
				 
			 }
		}
		
		private void addTraverserListenerToControl() {
		}

		private void removeTraverserListenerToControl() {
		}

		/**
		 * The focus-out listener handed to the superclass ignores every event; closing on focus
		 * loss is handled by the focus listener in setPopupListner.
		 */
		@Override
		protected Listener getOnFocusOutListner() {
			
			return new Listener() {

				@Override
				public void handleEvent(Event e) {
				}
			};
			
		}
		
}
