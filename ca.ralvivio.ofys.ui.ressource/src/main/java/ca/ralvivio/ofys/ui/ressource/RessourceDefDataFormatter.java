/*
 * Builds a one-line, comma-separated summary of a resource definition data entry for display, in
 * the current locale's language. Pieces are collected in a list and joined with ", ", so a piece
 * that is left out leaves no empty slot.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceUnit;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;

public final class RessourceDefDataFormatter
{
	public static String format(XRessourceDefData r)
	{
		if (r == null)
		{
			return "null";
		}
		
		ArrayList<String> list = new ArrayList<String>(5);
		
		if (Platform.inDebugMode())
		{
			list.add(new StringBuilder().append("id=").append(r.getId()).toString());
		}
		
		
		String langue = LocaleProvider.getLocale().getLanguage();
		
		// String.valueOf turns a missing entry name into "null". The definition is read without a
		// check, so it must be set.
		String name = new StringBuilder(String.valueOf(r.getName(langue))).append(" ").
					   append(r.getRessourceDef().getName(langue)).toString();
		
		list.add(name);
		
		if (r.getSecteur() != null)
		{
			list.add(r.getSecteur().getName(langue));
		}
		
		// Entries counted per item show only a price per item. Other units also get the status,
		// the anchor professional, the price with its unit and the recycle time.
		if (!XRessourceUnit.ITEM.equals(r.getUnit()))
		{
			list.add(r.getStatus().toString());
			//Anchor
			if (r.getIdProfessionnalAnchor() != null)
			{
				XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(r.getIdProfessionnalAnchor());
				if (prof != null)
				{
					list.add(prof.getName());
				}
			}
			
			list.add(new StringBuilder().append(r.getPrixParUnit().toString()).
							append(r.getUnit().toString()).toString());
			list.add(new StringBuilder().append("R.T. ").append(r.getRecycleTime()).
					append(" min").toString());
		}
		else
		{
		
			list.add(new StringBuilder().append(r.getPrixParUnit().toString()).
						append("/item").toString());
		}
		
		if (r.getRessourceDef().getTaxeDef() != null)
		{
			list.add(new StringBuilder().append("Tx ").append(r.getRessourceDef().getTaxeDef().getCode()).toString());
		}
		
		// The maximum discount is a fraction scaled to a whole percent and truncated by the cast,
		// so 0.129 shows as "Esc max 12%".
		list.add(new StringBuilder().append("Esc max ").append((int) (r.getEscompteMax().doubleValue() * 100)).append("%").toString());
		return StringUtils.join(list, ", ");
	}
}
