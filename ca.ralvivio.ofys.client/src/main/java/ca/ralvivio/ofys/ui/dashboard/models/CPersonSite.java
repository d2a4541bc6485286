/*
 * Link between a person and a site, tagged with how the site was added, copied to and from
 * XPersonSite. CPerson holds a list of these as lstSites.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;

public class CPersonSite
	extends
		CEditableDataObject
{
	private static final long serialVersionUID = 1L;

	public CPersonSite()
	{
		super();
	}

	/**
	 * The implicit super() runs before init fills the base and own fields.
	 */
	public CPersonSite(XPersonSite personSite)
	{
		init(personSite);
	}

	private void init(XPersonSite personSite)
	{
		super.init(personSite);

		this.id = personSite.getId();
		this.idSite = personSite.getIdSite();
		this.addedAs = personSite.getAddedAs();
	}

	public XPersonSite x()
	{
		final XPersonSite x = new XPersonSite();

		super.x(x);
		x.id = id;
		x.idSite = idSite;
		x.addedAs = addedAs;

		return x;
	}

	/**
	 * Null-safe factory: a null record yields null.
	 */
	public static CPersonSite c(final XPersonSite x)
	{
		return x == null ? null : new CPersonSite(x);
	}

	public Integer	id;
	public Integer	idSite;
	public SiteAddedAs addedAs;

	@Override
	public <T> CEditableDataObject convertc(T type)
	{
		// Class.cast throws ClassCastException for anything other than an XPersonSite.
		final XPersonSite x = XPersonSite.class.cast(type);

		init(x);
		return this;
	}

	@Override
	public XPersonSite convertx()
	{
		return x();
	}

}
