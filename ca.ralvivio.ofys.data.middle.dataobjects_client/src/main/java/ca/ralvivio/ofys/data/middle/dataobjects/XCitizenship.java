/*
 * Lookup item for a citizenship, holding an id and English and French labels. The id is fixed by
 * the constructor, and getText picks the label from the current locale. The item is always active
 * and returns itself from clone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.util1.date.LocaleProvider;

public final class XCitizenship implements ICompletionComboItem {

    private static final long serialVersionUID = 1L;

    public static final String type = "citizenship";

	private Integer id;
	private String english;
	private String french;

	public XCitizenship()
	{

	}

	public XCitizenship(final Integer id, final String english, final String french)
	{
		this.id = id;
		this.english = english;
		this.french = french;
	}

	@Override
	public Integer getId()
	{
		return id;
	}

	public String getEnglish()
	{
		return english;
	}

	public String getFrench()
	{
		return french;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		return "XCitizenship [id=" + id + ", english=" + english + ", french=" + french + ']';
	}

	@Override
	public void setId(Integer id) {
		// Always throws, so the id can only come from the three-argument constructor.
		throw new UnsupportedOperationException();
	}

	@Override
	public void initialize() {
	}

	@Override
	public String getText() {
		// Returns english when LocaleProvider reports English and french in every other case;
		// either label may be null when built with the empty constructor.
		if(LocaleProvider.isEnglish()) {
			return english;
		}

		return french;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public XCitizenship clone() {
		// Returns the same instance; the fields have no setters here, so sharing it does not
		// change what either holder sees.
		return this;
	}
}
