package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.util1.date.LocaleProvider;

import java.io.Serializable;

public final class XConsultationReason implements Serializable {

	/** class version */
	private static final long serialVersionUID = 1L;

	/** unique id */
	public String uid;
	/** title in french */
	public String title_fr;
	/** title in english */
	public String title_en;
	/** description in french */
	public String desc_fr;
	/** description in english */
	public String desc_en;

	@Override
	public String toString () {
		// French title for a French locale, English title otherwise
		final String language = LocaleProvider.getLocale().getLanguage().toLowerCase().substring(0, 2);
		// The locale language needs at least two letters, or substring throws. The chosen title
		// may be null.
		return "fr".equals(language) ? this.title_fr : this.title_en;
	}

}
