/*
 * Receives callbacks from many SWT, calendar, date and search listener interfaces and funnels them
 * into one abstract edited(Event) call. Each callback first checks its event type against the
 * bitmask passed to the constructor, then wraps its data in an Event (via SWTEvents.convert,
 * DateChangedEvent or ReceiveEvent). The event reaches edited only while the editor says
 * mustEditDataObject; afterwards the editor is asked to checkDirty if it last knew itself clean.
 * Subclasses supply edited and share the editor reference for that gating.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.controls.form.FormMaskedText;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Calendar;

import org.eclipse.nebula.widgets.calendarcombo.ICalendarListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

public abstract class EditorModifyListener implements Listener, SelectionListener, ModifyListener, FocusListener, MouseListener, ICalendarListener, DateText.IDateListener, ISearchTextListener, DateTimeText.IDateTimeListener
{

    /**
     * The custom type constants are single bits, so they can be OR'd with SWT types into the
     * constructor mask.
     */
    public static final int ResponseReceived = 4096;
    public static final int DateChanged = 0x4000;
    public static final int PartialDateChanged = 0x10000;
    public static final int DatetimeChanged = 0x40000;

    private IBaseEditor2 editor;
    private final int types;

    public EditorModifyListener(IBaseEditor2 editor)
    {
        // By default the listener handles focus-in, selection, default selection, text
        // modification and received objects.
        this(editor, SWT.FocusIn | SWT.Selection | SWT.DefaultSelection | SWT.Modify | ResponseReceived);
    }

    public EditorModifyListener(IBaseEditor2 editor, final int types)
    {
        this.editor = editor;
        this.types = types;
    }



    public void focusGained(FocusEvent e)
    {
        if (this.isListeningOnType(SWT.FocusIn))
        this.eventSent(SWTEvents.convert(e, SWT.FocusIn));

    }

    public void widgetSelected(SelectionEvent e)
    {
        if (this.isListeningOnType(SWT.Selection))
        {

            this.eventSent(SWTEvents.convert(e, SWT.Selection));
        }

    }



    public void modifyText(ModifyEvent e)
    {

        if (this.isListeningOnType(SWT.Modify))
        {
            Control widget = (Control) e.widget;

            // For text inside a FormMaskedText, a change is forwarded only when that control's
            // getFromMe() is false.
            if (widget.getParent() instanceof FormMaskedText)
            {
                if (!((FormMaskedText) widget.getParent()).getFromMe())
                {
                    this.eventSent(SWTEvents.convert(e, SWT.Modify));
                }
            }
            else
            {

                this.eventSent(SWTEvents.convert(e, SWT.Modify));
            }
        }
    }



    public void mouseDoubleClick(MouseEvent e)
    {
        if (this.isListeningOnType(SWT.MouseDoubleClick))

        {
            // A double click on a table with no selected row is dropped.
            if (e.widget instanceof Table)
            {
                if (((Table) e.widget).getSelectionCount() > 0)
                {
                    this.eventSent(SWTEvents.convert(e, SWT.MouseDoubleClick));
                }
            }
            else
            {
                this.eventSent(SWTEvents.convert(e, SWT.MouseDoubleClick));
            }
        }
    }

    @Override
    public void objectReceived(IDataObject dataObject)
    {
        if (this.isListeningOnType(ResponseReceived))
            {

            // Follows the same gating as eventSent, but wraps the received object in a
            // ReceiveEvent.
            if(editor.mustEditDataObject())
            {
            this.edited(new ReceiveEvent(dataObject));

            if (!editor.getLastKnowDirtyStatus()) editor.checkDirty();

            }
            }



    }



    private void eventSent(Event e)
    {


        // Nothing reaches edited while the editor does not want its data object edited; the dirty
        // check is skipped once the editor already knows it is dirty.
        if(editor.mustEditDataObject()) {
        this.edited(e);

        if (!editor.getLastKnowDirtyStatus()) editor.checkDirty();
        }

    }

    /**
     * Passes when every bit of eventType is already in types, or when types is -1; e.g. types =
     * DateChanged | PartialDateChanged (0x14000) with eventType DatetimeChanged (0x40000) gives
     * 0x54000, which differs from types, so it returns false.
     */
    private boolean isListeningOnType(int eventType)
    {

        // types == -1 listens on every event type
        if (this.types != -1 && (this.types | eventType) != this.types)
        {

            return false;
        }

        return true;
    }



    /**
     * Called once for each accepted event while the editor must edit its data object.
     */
    public abstract void edited(Event e);

    public void widgetDefaultSelected(SelectionEvent e)
    {
        if (this.isListeningOnType(SWT.DefaultSelection))
            this.eventSent(SWTEvents.convert(e, SWT.DefaultSelection));

    }



    public void focusLost(FocusEvent e)
    {
        if (this.isListeningOnType(SWT.FocusOut))
            this.eventSent(SWTEvents.convert(e, SWT.FocusOut));
    }



    public void mouseDown(MouseEvent e)
    {
        if (this.isListeningOnType(SWT.MouseDown))
            this.eventSent(SWTEvents.convert(e, SWT.MouseDown));
    }



    public void mouseUp(MouseEvent e)
    {
        if (this.isListeningOnType(SWT.MouseUp))
            this.eventSent(SWTEvents.convert(e, SWT.MouseUp));
    }

    @Override
    public void dateChanged(LocalDate date)
    {
        if (this.isListeningOnType(DateChanged))
            this.eventSent(new DateChangedEvent(date));
    }

    @Override
    public void partialChanged(IPartialDate date)
    {
    	// Partial dates are filtered by their own bit but still wrapped in a DateChangedEvent.
    	if (this.isListeningOnType(PartialDateChanged))
            
            this.eventSent(new DateChangedEvent(date));
	}
    
    @Override
    public void dateChanged(Calendar date) 
    {
    	 if (this.isListeningOnType(DateChanged))
         this.eventSent(new DateChangedEvent(date));
    }
    
    @Override
	public void datetimeChanged() 
    {
    	 if (this.isListeningOnType(DatetimeChanged))
         this.eventSent(new Event());
	}

	/**
	 * Range changes are ignored and never reach edited.
	 */
	@Override
	public void dateRangeChanged(Calendar start, Calendar end)
	{

	}

	/**
	 * Closing the popup is ignored and never reaches edited.
	 */
	@Override
	public void popupClosed()
	{

	}

    @Override
    public void handleEvent(Event e)
    {
        // Raw SWT events are filtered on their own type and forwarded as they are.
        if (this.isListeningOnType(e.type))
        {

            this.eventSent(e);
        }

    }

}
