/*
 * Command handler that opens a web address, choosing between the href_en and href_fr parameters by
 * the current locale.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.ui.library.Util;
import ca.ralvivio.util1.date.LocaleProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class HttpUrlHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String hrefEn = event.getParameter("href_en");
		String hrefFr = event.getParameter("href_fr");
		String href;
		// The English link is used only when the locale is English and href_en is given. An
		// English user with no href_en gets href_fr.
		if (!LocaleProvider.isEnglish() || hrefEn == null) {
			href = hrefFr;
		} else {
			href = hrefEn;
		}
		Util.openUrl(href);
		return null;
	}
}
