/*
 * Provides the editor for a patient label that is stored as a generic report. initDataOverride
 * gets the report in one of three ways and hands it to initializeCompleteDataObject: it builds a
 * new one, fetches a stored one asynchronously through GenericReportAccessorClient, or takes one
 * directly from the editor input. showDataObject copies the report's three language texts, column
 * count, size and column contents into the widgets, then calls setColunmLayoutData to show and
 * size the column boxes. onPaint draws width and height dimension marks around the visible
 * columns. setVarInColumn inserts variable text at the caret of the column held in lastColunm.
 */
package ca.ralvivio.ofys.ui.preferences.patientlabel;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.GenericReportAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseGenericReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XGenericReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.date.LocaleProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class PatientLabelEditor extends BasePatientLabelEditor {

	@Override
	protected void setColunmLayoutData()
	{
		// lastColunm is reset to column one each time the layout is rebuilt, so setVarInColumn
		// targets column one unless something else changes it afterwards.
		lastColunm = txtColunmOne;
		// Columns two and three are hidden first and the switch reveals only what the count needs,
		// so any count other than 2 or 3 leaves only column one visible.
		txtColunmThree.setVisible(false);
		txtColunmTwo.setVisible(false);
		// The report's horizontal size is scaled by 1.25, padded by 5 pixels and split evenly with
		// integer division, so the column count must be non-zero. For example, size 200 with 2
		// columns gives (250 + 5) / 2 = 127 pixels per column.
		int horzSize = ((int)(getGenericReport().getHorizontalSize().intValue() * 1.25) + 5) /getGenericReport().getNbColumns();
		int verSize = (int)(getGenericReport().getVerticalSize() * 1.25);
		
		switch(getGenericReport().getNbColumns())
		{
		case 2:
			this.txtColunmTwo.setVisible(true);			
			break;
		case 3:
			this.txtColunmThree.setVisible(true);
			this.txtColunmTwo.setVisible(true);
			break;
		}		
		
		// Every column is aligned 20 pixels below the top of varInfoComp. Column one sits 20
		// pixels to the right of varInfoComp, and columns two and three chain to the previous
		// column's right edge with no gap, so hidden columns still have layout data.
		FormData data = new FormData();
		data.top = new FormAttachment(this.varInfoComp, 20, SWT.TOP);
		data.left = new FormAttachment(varInfoComp, 20);
		data.width = horzSize;
		data.height = verSize;
		this.txtColunmOne.setLayoutData(data);	
		data = new FormData();
		data.top = new FormAttachment(this.varInfoComp, 20, SWT.TOP);
		data.left = new FormAttachment(txtColunmOne.getControl(),0);
		data.width = horzSize;
		data.height = verSize;
		this.txtColunmTwo.setLayoutData(data);	
		data = new FormData();
		data.top = new FormAttachment(this.varInfoComp, 20, SWT.TOP);
		data.left = new FormAttachment(txtColunmTwo.getControl(),0);
		data.width = horzSize;
		data.height = verSize;
		this.txtColunmThree.setLayoutData(data);
		// The parent is packed and the main composite is laid out with changed and all set to
		// true, so the new widths and heights reach every nested control.
		this.txtColunmTwo.getParent().pack();
		this.getCompMain().layout(true, true);		
	}
	
	protected void onPaint(PaintEvent e) 
	{
		if(getGenericReport() != null)
		{
			// ptRight becomes the right edge of the last visible column, chosen by the column
			// count. A count outside 1 to 3 leaves it at 0.
			int ptRight = 0;
			
			switch(getGenericReport().getNbColumns())
			{
			case 1:
				ptRight = txtColunmOne.getBounds().width + txtColunmOne.getBounds().x;
				break;
			case 2:
				ptRight = txtColunmTwo.getBounds().width + txtColunmTwo.getBounds().x;
				break;
			case 3:
				ptRight = txtColunmThree.getBounds().width + txtColunmThree.getBounds().x;
				break;
			}
			int xColunmOne = txtColunmOne.getBounds().x;
			int yColunmOne = txtColunmOne.getBounds().y;
			int heightDroit = txtColunmOne.getBounds().height;
			
			String strHor = getGenericReport().getFormatedWith();			
			String strVer = getGenericReport().getFormatedHeight();
			
			// The width line runs 10 pixels above the columns, with end ticks 5 pixels above and
			// below it and the label 20 pixels higher. The label is centred between the edges:
			// with edges at 40 and 300 and text 60 wide, it starts at (300 + 40 - 60) / 2 = 140.
			int hy = yColunmOne - 10;
			int vy1 = hy - 5;  
			int vy2 = hy + 5; 
			int ty = hy - 20;
			
			
			e.gc.drawLine(xColunmOne,hy,ptRight,hy);			
			e.gc.drawLine(xColunmOne,vy1,xColunmOne,vy2);
			e.gc.drawLine(ptRight,vy1,ptRight,vy2);
			
			Point textSize = e.gc.textExtent(strHor);						
			e.gc.drawText(strHor, (ptRight+xColunmOne - textSize.x) /2 ,ty,true);
			
			Point textSizeVert = e.gc.textExtent(strVer);			
			// The height line runs 10 pixels right of ptRight over column one's height, with
			// 10-pixel ticks at both ends. Its label sits at ptRight + 13, with its bottom at
			// mid-height.
			e.gc.drawLine(ptRight+10,yColunmOne,ptRight+10,yColunmOne+heightDroit);
			e.gc.drawLine(ptRight+5,yColunmOne,ptRight+15,yColunmOne);
			e.gc.drawLine(ptRight+5,yColunmOne+heightDroit,ptRight+15,yColunmOne+heightDroit);
			e.gc.drawText(strVer, ptRight+13,yColunmOne + (heightDroit/2)-textSizeVert.y, true);
		}
	}
	
	 protected void setVarInColumn(String strVar)
	 {
		 String str = lastColunm.getText();
		 int caretPos = lastColunm.getCaretPosition();
		 // The variable is spliced in at the caret, and the caret is then placed just after the
		 // inserted text.
		 lastColunm.setText(str.substring(0, caretPos) + strVar + str.substring(caretPos));
		 lastColunm.setFocus();
		 lastColunm.setSelection(caretPos+strVar.length(), caretPos+strVar.length());
		 // A Modify event carrying the column's control as its widget is fired explicitly, so that
		 // Modify listeners on the column see the insertion.
		 Event e = new Event();
		 e.widget = lastColunm.getControl();
		 lastColunm.notifyListeners(SWT.Modify, e);
	 }

	 @Override
	 public BaseAccessorClient getAccessor() throws CannotConnectToServerException 
	 {
		 return GenericReportAccessorClient.getInstance();
	 }
	
	 @Override
	 public void initDataOverride() 
	 {
		 if (((EditorInput) this.getEditorInput()).getDataObject() instanceof XBaseGenericReport) 
		 {
			 XBaseGenericReport baseGenericReport = (XBaseGenericReport)((EditorInput) this.getEditorInput()).getDataObject();
			 
			 // A base report without an id has no stored counterpart, so a fresh, initialized
			 // XGenericReport is used instead of a server call.
			 if (baseGenericReport.getId() == null)
			 {
				 XGenericReport genericReport = new XGenericReport();
				 genericReport.initialize();
				 this.initializeCompleteDataObject(genericReport);
			 }
			 else
			 {
				 try 
				 {
					 // The stored report is requested by id with the session. The reply is passed
					 // to initializeCompleteDataObject through Display.asyncExec, so the widget
					 // work runs on the UI thread.
					 GenericReportAccessorClient.getInstance().getGenericReport(this.getUniqueKey(),	Application.get().getGlobalInstances().getSession(),
					 			new JobCallback("getGenericReport", DefaultStatusHandler.getInstance()) 
					 			{
					 				public void responseReceived(final ReturnObject response)
					 				{
					 					Display.getDefault().asyncExec(new Runnable()
					 					{
					 						public void run()
					 						{
					 							initializeCompleteDataObject((EditableDataObject) response.getObj());
					 						}
					 					});
					 				}
					 			}, 
					 			baseGenericReport.getId());
				 } 
				 catch (Exception e) 
				 {
					 // Exceptions raised while starting the request are logged and are not
					 // rethrown.
					 Log.severe("Erreur", e);
				 }				 
			 }			 
		 }
		 else if (((EditorInput) this.getEditorInput()).getDataObject() instanceof XGenericReport) 
		 {
			 initializeCompleteDataObject((EditableDataObject)((EditorInput) this.getEditorInput()).getDataObject());
		 }		 		 
	 }
	 
	 @Override
	 public boolean isDataDirty() 
	 {
		// This relies on a report already being loaded.
		return getGenericReport().isDirty();
	 }
	 
	 @Override
	 public void setToolBarStatus()
	 {
		 
	 }

	 @Override
	 public IVariablesReplacer getVariablesReplacerNewInstance() {
		return null;
	 }

	 @Override
	 public void showDataObject()
	 {
		 XGenericReport genericReport = getGenericReport();
		 this.txtFrench.setRawText(genericReport.getFrench());
		 this.txtEnglish.setRawText(genericReport.getEnglish());
		 this.txtEspanol.setRawText(genericReport.getSpanish());
		 // The combo index is the column count minus one, so counts 1 to 3 map to entries 0 to 2.
		 this.cmbCol.select(genericReport.getNbColumns() - 1);
		 cmbSize.select(genericReport.getSizeListPosition());
		 
		 if (!genericReport.isNewOrNewUpdated())
		 {
			 // The missing breaks are intentional fall-through: a count of 3 fills columns three,
			 // two and one, and a count of 2 fills columns two and one. New reports take the else
			 // branch, which clears the same columns instead.
			 switch (genericReport.getNbColumns())
			 {
			 case 3:
				 this.txtColunmThree.setText(genericReport.getColumnThree().getContent());
			 case 2:
				 this.txtColunmTwo.setText(genericReport.getColumnTwo().getContent());
			 case 1:
				 this.txtColunmOne.setText(genericReport.getColumnOne().getContent());
				 break; 				 
			 }
		 } 
		 else
		 {
			 switch (genericReport.getNbColumns())
			 {
			 case 3:
				 this.txtColunmThree.setText("");
			 case 2:
				 this.txtColunmTwo.setText("");
			 case 1:
				 this.txtColunmOne.setText("");
				 break;
			 }
		 }
		 
		 // The layout is rebuilt after the texts are set, so visibility and sizes match the
		 // report's column count.
		 setColunmLayoutData();
	 }
	
	 @Override
	 public Image getEditorTitleImage()
	 {
		 return ResourceGetter.getImage("images/enc-icon16.png");
	 }
	
	 @Override
	 public String getEditorTitle()
	 {
		XGenericReport report = getGenericReport();
		// The literal "null" is returned when there is no report, or when the report is stored and
		// none of the three locales matches.
		String title = "null";
		
		if (report != null)
		{			
			if (report.isNewOrNewUpdated())
			{
				title = Messages.getString("NOUVELLE_ETIQUETTE", new String[0]);
			}
			else
			{
				if (LocaleProvider.isFrench())
				{
					title = report.getFrench();
				}
				else if (LocaleProvider.isEnglish())
				{
					title = report.getEnglish();
				}
				else if (LocaleProvider.isSpanish())
				{
					title = report.getSpanish();
				}
			}
		}
		
		return title;		
	 }
}
