/*
 * Wraps a MySearchText composite so it can be used to pick a professional record, and exposes it
 * through IReferenceControl and IControl. The constructor does the setup: it installs the
 * accessor, the label and text providers, the search button handler and Delete-key clearing.
 * Nearly every other method forwards directly to the wrapped control. When the search button is
 * clicked, the handler reads useSearchDialog. It then opens either the modal dialog built by the
 * static showProfessionnalSearch or a ProfessionnalSearchView. setDataObjectId looks up a
 * professional by id through PersonUiPlugin and passes it to setDataObject.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.DelegateSearchTextAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISearchTextAccessor;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionalFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.GestureListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TouchListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GCData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProfessionnalSearchText implements IReferenceControl, IControl
{
	/**
	 * The single wrapped control. It is assigned only in the constructor, and every forwarding
	 * method acts on it, so state set through this wrapper lives in it.
	 */
	private MySearchText searchText;

	/**
	 * Defaults to false, so the search button opens the search view unless
	 * setUseSearchDialog(true) is called.
	 */
	private boolean useSearchDialog;

	/**
	 * Same as the four-argument constructor with a null message; what a null message does is up to
	 * MySearchText.
	 */
	public ProfessionnalSearchText(Composite parent, int style, FormToolkit toolkit)
	{
		this(parent, style, toolkit, null);
	}

	public ProfessionnalSearchText(Composite parent, int style, FormToolkit toolkit, String message)
	{
		// The wrapped control is created first because every following setup step calls methods on
		// it.
		searchText = new MySearchText(parent, style, toolkit, message);
		searchText.getMyText().setValidStyle(MyMaskedText.VALID_NOT_SET_TEXT);
		// Searches go through a delegate built on ProfessionnalAccessorClient; callers can replace
		// it later with setSearchTextAccessor.
		searchText.setSearchTextAccessor(new DelegateSearchTextAccessor(ProfessionnalAccessorClient.class));
		// When style carries MySearchText.NO_DEFAULT_CR_LISTENER, no selection handler is attached
		// here and the search button runs neither the dialog nor the view.
		if(!UI.containsStyle(MySearchText.NO_DEFAULT_CR_LISTENER, style))
		{
			searchText.getBtnSearch().addSelectionListener(new SelectionAdapter()
			{

				// The flag is read on each click rather than at construction, so
				// setUseSearchDialog takes effect even after the control is built.
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					if(useSearchDialog)
						showProfessionnalSearch();
					else
					{
						// The view is opened for the wrapped MySearchText, not for this wrapper.
						ProfessionnalSearchView view = BaseSearchView.openView(ProfessionnalSearchView.class, searchText);
						// The search type is the special search case stored on the wrapped
						// control, the same value the dialog path passes as its type.
						view.setType(searchText.getSpecialSearchCase());
						view.doSearch();
					}
				};

			});
		}
		// True only when every bit of CHIDE_TEXTCONTROL is already in style, because OR-ing the
		// flag in then leaves style unchanged. For example, with style 0b0101 and flag 0b0100 the
		// OR is 0b0101, which equals style, so the result is true; with style 0b0001 the OR is
		// 0b0101, so it is false. The value is captured once for the label provider below.
		boolean hideText = ((style|MySearchText.CHIDE_TEXTCONTROL) == style);
		searchText.setLabelProvider(new ProviderAR<IDataObject, String>()
		{
			@Override
			public String get(IDataObject object)
			{
				// The cast assumes every selected object is an XBaseProfessionnal, and any other
				// IDataObject type throws ClassCastException. A null selection yields an empty
				// label.
				XBaseProfessionnal prof = (XBaseProfessionnal)object;
				if(prof != null)
					return XProfessionalFormatter.format(prof, hideText);
				return "";
			}
		});
		searchText.setTextProvider(new ProviderAR<IDataObject, String>()
		{
			@Override
			public String get(IDataObject object)
			{
				// The text field shows the professional's code, or an empty string when nothing is
				// selected.
				XBaseProfessionnal prof = (XBaseProfessionnal)object;
				if(prof != null)
					return prof.getCode();
				return "";
			}
		});
		// The listener sits on the inner masked text, so pressing Delete while typing there passes
		// null to the wrapped control's callback, however much text is present.
		searchText.getMyText().addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if(e.keyCode == SWT.DEL)
					callback(null);
			}
		});
	}

	protected void showProfessionnalSearch()
	{
		// The dialog opens under this control's shell and starts from the current special search
		// case and whatever text is typed in the field.
		showProfessionnalSearch(getShell(), searchText, searchText.getSpecialSearchCase(), searchText.getMyText().getText());
	}

	/**
	 * Opens a modal shell with a professional search, or a warning when no session is open.
	 */
	public static Shell showProfessionnalSearch(Shell parent, final IReferenceControl referenceControl, int type, String searchText)
	{
		// The shell has only a close trim and is application-modal, so it blocks input to the
		// other windows of the application while it is open.
		final Shell shell = new Shell(parent, SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FillLayout());

		// Without a session the shell shows only a warning composite and no search is run; the
		// shell is still sized, centered, opened and returned.
		if(Application.get().getGlobalInstances().getSession() ==null)
		{
			new NoSessionWarningComposite(shell, SWT.NULL);
		}
		else
		{
			// Overriding close makes the composite's own close request shut the whole modal shell.
			ProfessionnalSearchComposite searhComposite  = new ProfessionnalSearchComposite(shell, SWT.NULL)
			{
				@Override
				public void close()
				{
					shell.close();

				}
			};
			// The reference control, type and text are all set before doSearch, so the first
			// search already uses them.
			searhComposite.setReferenceControl(referenceControl);

			searhComposite.setType(type);
			searhComposite.setSearchText(searchText);
			searhComposite.doSearch();
		}

		// The size is fixed before centering and opening, so the shell appears at its final 600 by
		// 400 size.
		shell.setSize(600, 400);

		UI.centerComposite(shell, shell.getParent());
		// The method returns right after opening; it does not run an event loop or wait for the
		// shell to close.
		shell.open();

		return shell;
	}

	public void addControlListener(ControlListener listener)
	{
		searchText.addControlListener(listener);
	}

	public void addDisposeListener(DisposeListener listener)
	{
		searchText.addDisposeListener(listener);
	}

	public void addDragDetectListener(DragDetectListener listener)
	{
		searchText.addDragDetectListener(listener);
	}

	public void addFocusListener(FocusListener listener)
	{
		searchText.addFocusListener(listener);
	}

	public void addGestureListener(GestureListener listener)
	{
		searchText.addGestureListener(listener);
	}

	public void addHelpListener(HelpListener listener)
	{
		searchText.addHelpListener(listener);
	}

	public void addKeyListener(KeyListener listener)
	{
		searchText.addKeyListener(listener);
	}

	public void addListener(int eventType, Listener listener)
	{
		searchText.addListener(eventType, listener);
	}

	public void addMenuDetectListener(MenuDetectListener listener)
	{
		searchText.addMenuDetectListener(listener);
	}

	public void addMouseListener(MouseListener listener)
	{
		searchText.addMouseListener(listener);
	}

	public void addMouseMoveListener(MouseMoveListener listener)
	{
		searchText.addMouseMoveListener(listener);
	}

	public void addMouseTrackListener(MouseTrackListener listener)
	{
		searchText.addMouseTrackListener(listener);
	}

	public void addMouseWheelListener(MouseWheelListener listener)
	{
		searchText.addMouseWheelListener(listener);
	}

	public void addPaintListener(PaintListener listener)
	{
		searchText.addPaintListener(listener);
	}

	/**
	 * Search-text listeners are registered on the wrapped control, so removal must be given the
	 * same listener instance that was added.
	 */
	public void removeSearchTextListener(ISearchTextListener listener)
	{
		searchText.removeSearchTextListener(listener);
	}

	public void addSearchTextListener(ISearchTextListener listener)
	{
		searchText.addSearchTextListener(listener);
	}

	public void addTouchListener(TouchListener listener)
	{
		searchText.addTouchListener(listener);
	}

	public void addTraverseListener(TraverseListener listener)
	{
		searchText.addTraverseListener(listener);
	}

	/**
	 * Passes the object to the wrapped control; the Delete-key handler uses this with null.
	 */
	public void callback(Object o)
	{
		searchText.callback(o);
	}

	public void changed(Control[] changed)
	{
		searchText.changed(changed);
	}

	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return searchText.computeSize(wHint, hHint, changed);
	}

	public Point computeSize(int wHint, int hHint)
	{
		return searchText.computeSize(wHint, hHint);
	}

	public Rectangle computeTrim(int x, int y, int width, int height)
	{
		return searchText.computeTrim(x, y, width, height);
	}

	/**
	 * Disposes the wrapped control; the wrapper itself holds nothing else to release.
	 */
	public void dispose()
	{
		searchText.dispose();
	}

	public boolean doSearch()
	{
		return searchText.doSearch();
	}

	public boolean dragDetect(Event event)
	{
		return searchText.dragDetect(event);
	}

	public boolean dragDetect(MouseEvent event)
	{
		return searchText.dragDetect(event);
	}

	public void drawBackground(GC gc, int x, int y, int width, int height, int offsetX, int offsetY)
	{
		searchText.drawBackground(gc, x, y, width, height, offsetX, offsetY);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equal to itself, and to any object the wrapped control considers equal, including the
		// wrapped control itself.
		return obj == this || searchText.equals(obj);
	}

	public boolean forceFocus()
	{
		return searchText.forceFocus();
	}

	public Accessible getAccessible()
	{
		return searchText.getAccessible();
	}

	public Color getBackground()
	{
		return searchText.getBackground();
	}

	public Image getBackgroundImage()
	{
		return searchText.getBackgroundImage();
	}

	public int getBackgroundMode()
	{
		return searchText.getBackgroundMode();
	}

	public int getBorderWidth()
	{
		return searchText.getBorderWidth();
	}

	public Rectangle getBounds()
	{
		return searchText.getBounds();
	}

	public MyButton getBtnSearch()
	{
		return searchText.getBtnSearch();
	}

	public MyButton getBtnRemove()
	{
		return searchText.getBtnRemove();
	}

	public Control[] getChildren()
	{
		return searchText.getChildren();
	}

	public Rectangle getClientArea()
	{
		return searchText.getClientArea();
	}

	/**
	 * Gives direct access to the wrapped control, so calls made on it bypass this wrapper's
	 * methods.
	 */
	public MySearchText getSearchText()
	{
		return searchText;
	}

	public Control getControl()
	{
		return searchText.getControl();
	}

	public Cursor getCursor()
	{
		return searchText.getCursor();
	}

	public Object getData()
	{
		return searchText.getData();
	}

	public Object getData(String key)
	{
		return searchText.getData(key);
	}

	/**
	 * Returns whatever the wrapped control currently holds; the Delete key or a search result can
	 * change it.
	 */
	public IDataObject getDataObject()
	{
		return searchText.getDataObject();
	}

	public Display getDisplay()
	{
		return searchText.getDisplay();
	}

	public boolean getDragDetect()
	{
		return searchText.getDragDetect();
	}

	public boolean getEnabled()
	{
		return searchText.getEnabled();
	}

	public Font getFont()
	{
		return searchText.getFont();
	}

	public Color getForeground()
	{
		return searchText.getForeground();
	}

	public int getGroup()
	{
		return searchText.getGroup();
	}

	public ScrollBar getHorizontalBar()
	{
		return searchText.getHorizontalBar();
	}

	public ProviderAR<IDataObject, String> getLabelProvider()
	{
		return searchText.getLabelProvider();
	}

	public Layout getLayout()
	{
		return searchText.getLayout();
	}

	public Object getLayoutData()
	{
		return searchText.getLayoutData();
	}

	public boolean getLayoutDeferred()
	{
		return searchText.getLayoutDeferred();
	}

	public Listener[] getListeners(int eventType)
	{
		return searchText.getListeners(eventType);
	}

	public Point getLocation()
	{
		return searchText.getLocation();
	}

	public Menu getMenu()
	{
		return searchText.getMenu();
	}

	public Monitor getMonitor()
	{
		return searchText.getMonitor();
	}

	public MyLabel getMyLabel()
	{
		return searchText.getMyLabel();
	}

	public MyMaskedText getMyText()
	{
		return searchText.getMyText();
	}

	public int getOrientation()
	{
		return searchText.getOrientation();
	}

	public Composite getParent()
	{
		return searchText.getParent();
	}

	public Region getRegion()
	{
		return searchText.getRegion();
	}

	public ISearchTextAccessor getSearchTextAccessor()
	{
		return searchText.getSearchTextAccessor();
	}

	public Shell getShell()
	{
		return searchText.getShell();
	}

	public Point getSize()
	{
		return searchText.getSize();
	}

	public int getStyle()
	{
		return searchText.getStyle();
	}

	public Control[] getTabList()
	{
		return searchText.getTabList();
	}

	public ProviderAR<IDataObject, String> getTextProvider()
	{
		return searchText.getTextProvider();
	}

	public String getToolTipText()
	{
		return searchText.getToolTipText();
	}

	public boolean getTouchEnabled()
	{
		return searchText.getTouchEnabled();
	}

	public ScrollBar getVerticalBar()
	{
		return searchText.getVerticalBar();
	}

	public boolean getVisible()
	{
		return searchText.getVisible();
	}

	@Override
	public int hashCode()
	{
		// Uses the wrapped control's hash, which keeps it consistent with equals for objects the
		// wrapped control equals.
		return searchText.hashCode();
	}

	public void internal_dispose_GC(int hDC, GCData data)
	{
		searchText.internal_dispose_GC(hDC, data);
	}

	public boolean isDisposed()
	{
		return searchText.isDisposed();
	}

	public boolean isEnabled()
	{
		return searchText.isEnabled();
	}

	public boolean isFocusControl()
	{
		return searchText.isFocusControl();
	}

	public boolean isLayoutDeferred()
	{
		return searchText.isLayoutDeferred();
	}

	public boolean isListening(int eventType)
	{
		return searchText.isListening(eventType);
	}

	public boolean isReparentable()
	{
		return searchText.isReparentable();
	}

	public boolean isVisible()
	{
		return searchText.isVisible();
	}

	public void layout()
	{
		searchText.layout();
	}

	public void layout(boolean changed, boolean all)
	{
		searchText.layout(changed, all);
	}

	public void layout(boolean changed)
	{
		searchText.layout(changed);
	}

	public void layout(Control[] changed, int flags)
	{
		searchText.layout(changed, flags);
	}

	public void layout(Control[] changed)
	{
		searchText.layout(changed);
	}

	public void moveAbove(Control control)
	{
		searchText.moveAbove(control);
	}

	public void moveBelow(Control control)
	{
		searchText.moveBelow(control);
	}

	public void notifyListeners(int eventType, Event event)
	{
		searchText.notifyListeners(eventType, event);
	}

	public void pack()
	{
		searchText.pack();
	}

	public void pack(boolean changed)
	{
		searchText.pack(changed);
	}

	public boolean print(GC gc)
	{
		return searchText.print(gc);
	}

	public void redraw()
	{
		searchText.redraw();
	}

	public void redraw(int x, int y, int width, int height, boolean all)
	{
		searchText.redraw(x, y, width, height, all);
	}

	public void removeControlListener(ControlListener listener)
	{
		searchText.removeControlListener(listener);
	}

	public void removeDisposeListener(DisposeListener listener)
	{
		searchText.removeDisposeListener(listener);
	}

	public void removeDragDetectListener(DragDetectListener listener)
	{
		searchText.removeDragDetectListener(listener);
	}

	public void removeFocusListener(FocusListener listener)
	{
		searchText.removeFocusListener(listener);
	}

	public void removeGestureListener(GestureListener listener)
	{
		searchText.removeGestureListener(listener);
	}

	public void removeHelpListener(HelpListener listener)
	{
		searchText.removeHelpListener(listener);
	}

	public void removeKeyListener(KeyListener listener)
	{
		searchText.removeKeyListener(listener);
	}

	public void removeListener(int eventType, Listener listener)
	{
		searchText.removeListener(eventType, listener);
	}

	public void removeMenuDetectListener(MenuDetectListener listener)
	{
		searchText.removeMenuDetectListener(listener);
	}

	public void removeMouseListener(MouseListener listener)
	{
		searchText.removeMouseListener(listener);
	}

	public void removeMouseMoveListener(MouseMoveListener listener)
	{
		searchText.removeMouseMoveListener(listener);
	}

	public void removeMouseTrackListener(MouseTrackListener listener)
	{
		searchText.removeMouseTrackListener(listener);
	}

	public void removeMouseWheelListener(MouseWheelListener listener)
	{
		searchText.removeMouseWheelListener(listener);
	}

	public void removePaintListener(PaintListener listener)
	{
		searchText.removePaintListener(listener);
	}

	public void removeTouchListener(TouchListener listener)
	{
		searchText.removeTouchListener(listener);
	}

	public void removeTraverseListener(TraverseListener listener)
	{
		searchText.removeTraverseListener(listener);
	}

	public void reskin(int flags)
	{
		searchText.reskin(flags);
	}

	public void setBackground(Color color)
	{
		searchText.setBackground(color);
	}

	public void setBackgroundImage(Image image)
	{
		searchText.setBackgroundImage(image);
	}

	public void setBackgroundMode(int mode)
	{
		searchText.setBackgroundMode(mode);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		searchText.setBounds(x, y, width, height);
	}

	public void setBounds(Rectangle rect)
	{
		searchText.setBounds(rect);
	}

	public void setCapture(boolean capture)
	{
		searchText.setCapture(capture);
	}

	public void setCursor(Cursor cursor)
	{
		searchText.setCursor(cursor);
	}

	public void setData(Object data)
	{
		searchText.setData(data);
	}

	public void setData(String key, Object value)
	{
		searchText.setData(key, value);
	}

	/**
	 * Both setters below forward to the wrapped control; the only difference is the name of the
	 * wrapped method that is called.
	 */
	public void setDataObjectKeepSelection(IDataObject dataObject)
	{
		searchText.setDataObjectKeepSelection(dataObject);
	}

	public void setDataObject(IDataObject dataObject)
	{
		searchText.setDataObject(dataObject);
	}

	public void setDragDetect(boolean dragDetect)
	{
		searchText.setDragDetect(dragDetect);
	}

	public void setEnabled(boolean value)
	{
		searchText.setEnabled(value);
	}

	public boolean setFocus()
	{
		return searchText.setFocus();
	}

	public void setFont(Font font)
	{
		searchText.setFont(font);
	}

	public void setForeground(Color color)
	{
		searchText.setForeground(color);
	}

	public void setGroup(Object group)
	{
		searchText.setGroup(group);
	}

	/**
	 * Replacing the label provider drops the constructor's formatter, which includes the hideText
	 * choice.
	 */
	public void setLabelProvider(ProviderAR<IDataObject, String> labelProvider)
	{
		searchText.setLabelProvider(labelProvider);
	}

	public void setLayout(Layout layout)
	{
		searchText.setLayout(layout);
	}

	public void setLayoutData(Object layoutData)
	{
		searchText.setLayoutData(layoutData);
	}

	public void setLayoutDeferred(boolean defer)
	{
		searchText.setLayoutDeferred(defer);
	}

	public void setLocation(int x, int y)
	{
		searchText.setLocation(x, y);
	}

	public void setLocation(Point location)
	{
		searchText.setLocation(location);
	}

	public void setMenu(Menu menu)
	{
		searchText.setMenu(menu);
	}

	public void setOrientation(int orientation)
	{
		searchText.setOrientation(orientation);
	}

	public boolean setParent(Composite parent)
	{
		return searchText.setParent(parent);
	}

	public void setRedraw(boolean redraw)
	{
		searchText.setRedraw(redraw);
	}

	public void setRegion(Region region)
	{
		searchText.setRegion(region);
	}

	/**
	 * Replaces the ProfessionnalAccessorClient delegate installed by the constructor.
	 */
	public void setSearchTextAccessor(ISearchTextAccessor searchTextAccessor)
	{
		searchText.setSearchTextAccessor(searchTextAccessor);
	}

	public void setSearchOnFocusLost(boolean b)
	{
		searchText.setSearchOnFocusLost(b);
	}

	public void setSize(int width, int height)
	{
		searchText.setSize(width, height);
	}

	public void setSize(Point size)
	{
		searchText.setSize(size);
	}

	/**
	 * Stored on the wrapped control and later read by the search button as the type for both the
	 * dialog and the view.
	 */
	public void setSpecialSearchCase(int specialCase)
	{
		searchText.setSpecialSearchCase(specialCase);
	}

	public void setTabList(Control[] tabList)
	{
		searchText.setTabList(tabList);
	}

	public void setTextProvider(ProviderAR<IDataObject, String> textProvider)
	{
		searchText.setTextProvider(textProvider);
	}

	public void setText(String s)
	{
		searchText.setText(s);
	}

	public void setToolTipText(String string)
	{
		searchText.setToolTipText(string);
	}

	public void setTouchEnabled(boolean enabled)
	{
		searchText.setTouchEnabled(enabled);
	}

	public void setVisible(boolean visible)
	{
		searchText.setVisible(visible);
	}

	public Point toControl(int x, int y)
	{
		return searchText.toControl(x, y);
	}

	public Point toControl(Point point)
	{
		return searchText.toControl(point);
	}

	public Point toDisplay(int x, int y)
	{
		return searchText.toDisplay(x, y);
	}

	public Point toDisplay(Point point)
	{
		return searchText.toDisplay(point);
	}

	@Override
	public String toString()
	{
		// Returns the wrapped control's string, not a description of this wrapper.
		return searchText.toString();
	}

	public boolean traverse(int traversal, Event event)
	{
		return searchText.traverse(traversal, event);
	}

	public boolean traverse(int traversal, KeyEvent event)
	{
		return searchText.traverse(traversal, event);
	}

	public boolean traverse(int traversal)
	{
		return searchText.traverse(traversal);
	}

	public void update()
	{
		searchText.update();
	}


	/**
	 * Read from the wrapped control, so it reflects the data object currently held there.
	 */
	public Integer getDataObjectId()
	{
		return searchText.getDataObjectId();
	}

	public void setDataObjectId(Integer id)
	{
		// The id is looked up through the plugin; whatever comes back, including for a null or
		// unknown id, goes straight to setDataObject.
		XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(id);
		setDataObject(prof);
	}

	public IReferenceControl getReferenceControl()
	{
		return searchText.getReferenceControl();
	}

	public void setReferenceControl(IReferenceControl referenceControl)
	{
		searchText.setReferenceControl(referenceControl);
	}

	public boolean isUseSearchDialog()
	{
		return useSearchDialog;
	}

	/**
	 * Takes effect on the next search button click; it has no effect when the style disabled the
	 * default button handler.
	 */
	public void setUseSearchDialog(boolean useSearchDialog)
	{
		this.useSearchDialog = useSearchDialog;
	}
}
