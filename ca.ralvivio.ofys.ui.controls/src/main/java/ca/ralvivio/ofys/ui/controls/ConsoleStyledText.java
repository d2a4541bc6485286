/*
 * Shows log messages in a read-only StyledText. Each log call appends one entry, colours it red
 * when the level is WARNING or higher, and scrolls so the last line is at the top of the view.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;

public class ConsoleStyledText extends StyledText
{
    private Color red;

    public ConsoleStyledText(Composite parent, int style)
    {
        super(parent, style);
        setEditable(false);
        red = ResourceGetter.getColor(255, 0, 0);
    }

    public void log(Level level, String message, Throwable t)
    {
        String text = format(level, message, t);
        // Start and length are taken before the line break is added, so the style covers the
        // message but not the line break.
        int start = getCharCount();
        int length = text.length();

        // An entry that formats to an empty string adds nothing.
        if (text.length() > 0)
        {
            text += "\r\n";
            append(text);

            StyleRange range;
            // Compares numeric levels: SEVERE (1000) is at least WARNING (900) and shows in red,
            // while INFO (800) keeps the default colour.
            if (level.intValue() >= Level.WARNING.intValue())
            {
                range = new StyleRange(new TextStyle(ResourceGetter.getFont(SWT.NONE, SWT.NONE), red, null));
            }
            else
            {
                range = new StyleRange(new TextStyle(ResourceGetter.getFont(SWT.NONE, SWT.NONE), null, null));
            }
            range.start = start;
            range.length = length;
            setStyleRange(range);
            setTopIndex(getLineCount() - 1);
        }
    }

    private String format(Level level, String message, Throwable t)
    {
        JoinList list = new JoinList("\r\n");
        list.setNoDuplicate(true);
        list.add(message);
        if (t != null)
        {
            // An exception with a blank message is shown by its simple class name, for example
            // NullPointerException.
            if (StringUtils.isNotBlank(t.getMessage()))
            {
                list.add(t.getMessage());
            }
            else
            {
                list.add(t.getClass().getSimpleName());
            }
        }

        return list.toString();
    }
}
