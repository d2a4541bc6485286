/*
 * An abstract editor for a single patient image that stacks sections at the top and fills the rest
 * of the space with an embedded browser. The browser exposes two JavaScript-callable functions,
 * rotate and openPdfExtern, which call back into Java. A rotation decodes the bytes from
 * getPatientImage(), turns the image, re-encodes it and redraws through showAllDataObject(). When
 * the parent is disposed, a stop flag is raised and every file in lstCreatedFiles that still
 * exists is deleted.
 */
package ca.ralvivio.ofys.ui.scan.singleview;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.browser.BrowserComposite;
import ca.ralvivio.ofys.ui.controls.middle.interfaces.IDocumentsEditor;
import ca.ralvivio.ofys.ui.scan.ImageUtils;
import ca.ralvivio.ofys.ui.scan.scan.ImageRotation;
import ca.ralvivio.swt.layout.MyFormAttachment;
import ca.ralvivio.swt.layout.MyFormData;
import ca.ralvivio.swt.layout.MyFormLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseScanSingleViewEditor extends BaseEditor implements IDocumentsEditor
{
	static final String AVERTISSEMENT = Messages.getString("BaseScanEditor.AVERTISSEMENT"); //$NON-NLS-1$

	private static final Logger logger = Logger
            .getLogger(BaseScanSingleViewEditor.class.getName());
	
	/**
	 * Set to true once the parent is disposed and never reset in this class.
	 */
	protected boolean boolStopThread = false;
	protected BrowserComposite browser;
	/**
	 * Files in this list are deleted on dispose if they still exist; failed deletions are not
	 * reported.
	 */
	protected List<File> lstCreatedFiles = new ArrayList<File>();
	
	protected List<IScanSingleViewEditorSection> sections;
	
	  @Override
	  public void createMyControl(final Composite parent)
	  {
	    // A 5-pixel margin on each side and 2 pixels between stacked controls.
	    MyFormLayout theFormLayout = new MyFormLayout ();
	    theFormLayout.marginTop = 5;
	    theFormLayout.marginLeft = 5;
	    theFormLayout.marginBottom = 5;
	    theFormLayout.marginRight = 5;
	    theFormLayout.marginHeight = 0;
	    theFormLayout.marginWidth = 0;
	    theFormLayout.spacing = 2;
	    theFormLayout.excludeInvisibleChildren = true;
	    parent.setLayout(theFormLayout);
	    
	    parent.addDisposeListener(new DisposeListener() 
	    {
			@Override
			public void widgetDisposed(DisposeEvent e) 
			{
				boolStopThread = true;
				for(File f : lstCreatedFiles)
				{
					if(f.exists())
					{
						f.delete();
					}
				}
			}
		});
	    
	    // The sections are created before the browser, so they come first among the parent's
	    // children.
	    sections = createSections(this, parent, toolkit);
	   	   
	    browser = new BrowserComposite(parent,toolkit);
	    // Building a BrowserFunction installs it in the browser, so the instances don't need to be
	    // kept.
	    new OpenPdfExternFunction(browser.getInnerBrowser());
	    new RotateFunction(browser.getInnerBrowser());

	    
	    // The layout chains the controls downward. The first section is attached to the top edge
	    // and each later one to the control above it. With the default Note and Info sections,
	    // Note sits at the top, Info sits below Note, and the browser takes the rest of the
	    // height.
	    Control lastControl = null;
	    
	    for(IScanSingleViewEditorSection section : sections)
	    {
	    	MyFormData data;
	    	
	    	data = new MyFormData();
			if(lastControl != null)
	    		data.top = new MyFormAttachment (lastControl);
	    	else
	    		data.top = new MyFormAttachment (0);
			data.left = new MyFormAttachment (0);
			data.right = new MyFormAttachment (100);
			
			section.getControl().setLayoutData(data);
		    lastControl = section.getControl();
	    }

	    MyFormData data;
	    
	    data = new MyFormData();
		data.top = new MyFormAttachment (lastControl);
		data.left = new MyFormAttachment (0);
		data.right = new MyFormAttachment (100);
		data.bottom = new MyFormAttachment (100);
		browser.setLayoutData(data);
	  }
	  
	  /**
	   * The default stack is a note section above an info section; list order is the top-to-bottom
	   * order.
	   */
	  protected List<IScanSingleViewEditorSection> createSections(BaseScanSingleViewEditor editor,
	    		final Composite parent,FormToolkit toolkit)
	    {
	    	List<IScanSingleViewEditorSection> list = new ArrayList<IScanSingleViewEditorSection>();
	    	list.add(new NoteSection(this,parent,toolkit));
	    	list.add(new InfoSection(this,parent,toolkit));
	    	return list;
	    }
	  
	  protected abstract 	XPatientImage 		getPatientImage();
		
	  /**
	   * Lets a script call rotate(n). Each failure is logged and the script always gets null back.
	   */
	  protected class RotateFunction extends BrowserFunction{

			RotateFunction(Browser browser) 
			{
				super(browser, "rotate"); //$NON-NLS-1$
			}
			
			@Override
			public Object function(Object[] arguments) 
			{			 
				try{
					// JavaScript numbers arrive as Double, so the value is converted through a
					// string and truncated, for example 1.0 becomes 1, before
					// ImageRotation.fromInt.
					ImageRotation rotation = ImageRotation.fromInt(Double.valueOf(String.valueOf(arguments[0])).intValue());
					logger.info("rotation " + rotation);
					rotateImage(rotation);
				}
				catch(Exception e)
				{
					logger.log(Level.SEVERE, "Failed to rotate image", e);
				}
								
				return null;
			}
			
		}
		
		protected class OpenPdfExternFunction extends BrowserFunction 
		{	
			OpenPdfExternFunction(Browser browser) 
			{
				super(browser, "openPdfExtern"); //$NON-NLS-1$
			}
			
			@Override
			public Object function(Object[] arguments) 
			{	
				String str = null;
				try{
					// A non-string argument throws a ClassCastException, which the catch below
					// logs.
					str = (String) arguments[0];
					Program pdfProgram = Program.findProgram(".pdf"); //$NON-NLS-1$
					// The string is handed to whichever program the system associates with .pdf;
					// if there is none, or launching fails, only a log entry is written.
					if(pdfProgram == null || !pdfProgram.execute(str))
					{
						logger.log(Level.SEVERE, "Unable to open external pdf: " + str);
					}
				}
				catch(Exception e){
					logger.log(Level.SEVERE, "Unable to open external pdf: " + str, e);
				}
				
				return null;
			}
		}
		
		/**
		 * The picture bytes are replaced in place on the image object, and the editor then redraws
		 * from it.
		 */
		public void rotateImage(ImageRotation rotation)
		{			
			XPatientImage pi = getPatientImage();
			byte[] b = pi.getPicture();
			ImageData d = new ImageData(new ByteArrayInputStream(b));
			ImageData rotated = ImageUtils.rotateImage(d, rotation);
			// The original byte length is only the buffer's starting capacity; the re-encoded size
			// can differ.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[]{rotated};
			// Saved in the format of the source image
			loader.save(bos, d.type);
			
			pi.setPicture(bos.toByteArray());
			showAllDataObject();
		}
		
		protected abstract void onImageRotated();

}
