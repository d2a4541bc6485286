/*
 * Builds a comma-separated display line for a resource. It holds an optional leading resource
 * label, the id in debug mode, the name, and then getResponsablePmt() as text.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;

public final class RessourceFormatter
{
	private static final String RESSOURCE = Messages.getString("RESSOURCE");

	public static String format(XRessource ress)
	{
		return format(ress, false);
	}
	
	public static String format(XRessource r, boolean showName)
	{
		if (r == null)
		{
			return "null";
		}
		
		ArrayList<String> list = new ArrayList<String>(5);
		
		if (showName)
		{
			list.add(RESSOURCE);
		}

		if (Platform.inDebugMode())
		{
			list.add(new StringBuilder().append("id=").append(r.getId()).toString());
		}
		
		String code = "";
		if (StringUtils.isNotEmpty(r.getCode()))
		{
			// A non-empty code is appended in parentheses with no space, e.g. name "Salle" and
			// code "A1" give "Salle(A1)".
			code = new StringBuilder().append("(").append(r.getCode()).append(")").toString();
		}
		
		String name = new StringBuilder(String.valueOf(r.getNameFr())).append(code).toString();
		
		// In English the name is replaced by getNameEn() alone, without the code.
		if (LocaleProvider.isEnglish())
		{
			name = r.getNameEn();
		}
		
		list.add(name);
		
		list.add(r.getResponsablePmt().toString());
		
		return StringUtils.join(list, ", ");
	}
	
}
