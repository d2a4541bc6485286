/*
 * Builds SWT StyledText widgets that show any run of allowed characters inside square brackets in
 * bold red, with the brackets themselves left unstyled. The factory methods create a MyStyledText
 * through the shared instance from getInstance. That subclass re-applies the bracket ranges from
 * getStyleRanges on every setText, so highlighting follows text changes. getStyleRangesList
 * separately builds bold blue ranges for every match of a caller-supplied list of patterns.
 */
package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MyStyledControl {
	
	/**
	 * Created once on the default display when the class loads and shared by every widget and
	 * range built here; nothing in this class disposes them.
	 */
	public static Color black = new Color(Display.getDefault(), 0x0, 0x0, 0x0);
	public static Color white = new Color(Display.getDefault(), 0xff, 0xff, 0xff);
	public static Color red = new Color(Display.getDefault(), 0xff, 0x00, 0x00);
	public static Color green = new Color(Display.getDefault(), 0x00, 0xff, 0x00);
	public static Color blue = new Color(Display.getDefault(), 0x00, 0x00, 0xff);

	private static MyStyledControl myControl = null;
	
	/**
	 * Lazily creates the shared instance and returns that same object on later calls;
	 * getMyStyledText(Composite) needs it to exist.
	 */
	public static MyStyledControl getInstance(){
		if (myControl == null) {
			myControl = new MyStyledControl();
			return myControl;
		} else {
			return myControl;
		}
	}
	
	public StyledText getMyStyledText(Composite parent, String text){
		StyledText st = getMyStyledText(parent);
		st.setText(text);
		st.setStyleRanges(getStyleRanges(text));
		return st;

	}
	
	public StyledText getMyStyledText(Composite parent){
		// The inner-class widget is bound to the shared instance, so myControl must already have
		// been set by getInstance or this dereference fails.
		StyledText st = myControl.new MyStyledText(parent);
		st.setForeground(black);
		st.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent fe) {
			}

			public void focusLost(FocusEvent fe) {
			}
			
		});
		return st;
	}

    public class MyStyledText extends StyledText {

        public MyStyledText(Composite parent, int style) {
            super(parent, style);
        }

        public MyStyledText(Composite parent) {
            super(parent, 8391242);
        }
        
        @Override
        public void setText(String s) {
        	// Text is replaced before the ranges are computed, because StyledText requires style
        	// ranges to fall within its current text.
        	super.setText(s);
        	setStyleRanges(MyStyledControl.getStyleRanges(s));
        }
    }
    
    public static StyleRange[] getStyleRanges(String s){
        // One or more allowed characters between literal square brackets; the match includes both
        // brackets.
        Pattern p = Pattern.compile("\\x5b['-+> \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffda-zA-Z0-9]+\\x5d");
        Matcher m = p.matcher(s);
        
        List<StyleRange> l = new ArrayList<StyleRange>();
        
        // Le texte entre crochets (crochets exclus) est mis en rouge gras
        while(m.find())
        {
            // Skips the opening bracket and drops both brackets from the length: for "a [bc] d"
            // the match spans 2 to 6, giving start 3 and length 2, which covers "bc".
            StyleRange sr = new StyleRange(m.start() + 1, m.end() - m.start() - 2 , red, null, SWT.BOLD);
            l.add(sr);
        }

        StyleRange[] sr = new StyleRange[l.size()];
        int i = 0;
        for (StyleRange styleRange: l) {
        	sr[i++] = styleRange;
        }
        
    	return sr;
    }
    
    /**
     * Returns null when the list is null or when the combined pattern fails to compile; otherwise
     * one range per match.
     */
    public static StyleRange[] getStyleRangesList(String s, List<String> list){
    	StyleRange[] srs = null;
    	String pattern = "";
        List<String> newList = new ArrayList<String>();

    	if (list != null) {
    		for(String string:list){
                String entry = string;
                if(newList.contains(entry)){
                    continue;
                }
                newList.add(entry);
                // Entries are joined as regex alternatives, not quoted, so ["ab","cd","ab"] yields
                // "(ab)|(cd)", with the repeated entry skipped.
                pattern += (pattern.length() == 0 ? "" : "|") + "(" + entry + ")" ;
            }
    		
    		try{
    			Pattern p = Pattern.compile(pattern);
    			Matcher m = p.matcher(s);
            
    			List<StyleRange> l = new ArrayList<StyleRange>();
            
    			while(m.find())
    			{
    				// Unlike getStyleRanges, the whole match is styled, with nothing trimmed from
    				// either end.
    				StyleRange sr = new StyleRange(m.start() , m.end() - m.start(), blue, null, SWT.BOLD);
    				l.add(sr);
    			}

    			srs = new StyleRange[l.size()];
    			int i = 0;
    			for (StyleRange styleRange: l) {
    				srs[i++] = styleRange;
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
        
    	return srs;
    }

	
}
