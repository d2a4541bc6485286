/*
 * Masked text field for a YYMM expiry that turns its text red once that month has started by a
 * reference date, which defaults to today. The check runs on focus gain and loss and after every
 * raw-text set, and otherwise the foreground captured at creation is restored.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ExpCamText extends MyMaskedText
{
	
	
	private Color red;
	/**
	 * Foreground captured in init, used to undo the red colour.
	 */
	private Color originalForeground;
	private LocalDate referenceDate;

	public ExpCamText(Composite parent, FormToolkit formToolkit) {
		super(parent, formToolkit);
		init();
	}
	
	public ExpCamText(Composite parent, int style, FormToolkit formToolkit) {
		super(parent,style, formToolkit);
		init();
	}
	
	public ExpCamText(Composite parent, int style) {
		super(parent,style);
		init();
	}



	public ExpCamText(MyText text) {
		super(text);
		init();
	}


	private void init()
	{
		// The foreground is captured before the mask and listener are set, so it is the colour the
		// field had before any red.
		this.referenceDate=LocalDate.today();
		this.red=ResourceGetter.getColor(255, 0, 0);
		this.originalForeground=getForeground();
		setMask(MyMasks.expirationCam);
		addFocusListener(new FocusListener(){

			public void focusLost(FocusEvent e)
			{
				setRedIfExpired(getText());
			}

			public void focusGained(FocusEvent e)
			{
				setRedIfExpired(getText());				
			}
		});
		
	}

	
	@Override
	public void setRawText(String string)
	{
		super.setRawText(string);
		setRedIfExpired(getText());
	}



	@Override
	public void setRawTextKeepSelection(String string)
	{
		super.setRawTextKeepSelection(string);
		setRedIfExpired(getText());
	}




	// Text is YYMM; shown in red when the first day of that month is on or before the reference date
	private void setRedIfExpired(String s)
	{
		// Only text of exactly four characters is checked; anything else, including blank text,
		// leaves the current colour as it is.
		if(StringUtils.isNotBlank(s) && s.length()==4)
		{
			try
			{
				// The year gets the prefix "20"; for example, "2703" gives year 2027 and month 3,
				// so the text turns red from 1 March 2027 on. A parse or date error is swallowed
				// and the colour is left unchanged.
				int an=Integer.parseInt("20"+s.substring(0,2));
				int mois=Integer.parseInt(s.substring(2,4));
				if(mois>=0 && mois<=12)
				{
					LocalDate date=LocalDate.from(1,mois,an);
					if(referenceDate.dayFrom1970==date.dayFrom1970 || referenceDate.after(date))
					{
						setForeground(red);
					}
					else
					{
						setForeground(originalForeground);
					}
				}
			}
			catch (Exception e){}
		}
	}
	
	 
	public LocalDate getReferenceDate()
	{
		return referenceDate;
	}



	/**
	 * Changing the date does not recolour the field; it takes effect at the next focus change or
	 * text set.
	 */
	public void setReferenceDate(LocalDate referenceDate)
	{
		this.referenceDate=referenceDate;
	}



	

}
