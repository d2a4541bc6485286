/*
 * Records one person replacing another between a start date and an end date. Unlike the sibling
 * models, its fields are private. init turns the dates into strings through
 * Utils.IPToNullableHyStr. x parses them back with java.sql.Date.valueOf and rebuilds a new
 * XPersonReplacement.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XPersonReplacement;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

import java.sql.Date;

public class CPersonReplacement
	extends
		CEditableDataObject
{
	private static final long serialVersionUID = 1L;
	private Integer           id;
	private Integer           idReplacedPerson;
	private Integer           idReplacementPerson;
	private String            startDate;
	private String            endDate;
	private Boolean           isDeleted;

	public CPersonReplacement()
	{
		super();
	}

	public CPersonReplacement(XPersonReplacement x)
	{
		// The base constructor receives the record, and init then runs super.init on the same
		// record.
		super(x);
		init(x);
	}

	public void init(XPersonReplacement x)
	{
		super.init(x);
		id = x.getId();
		idReplacedPerson = x.getIdReplacedPerson();
		idReplacementPerson = x.getIdReplacementPerson();
		startDate = Utils.IPToNullableHyStr(x.getStartDate());
		endDate = Utils.IPToNullableHyStr(x.getEndDate());
		isDeleted = x.getIsDeletedB();
	}

	/**
	 * Own fields are set first and super.x runs last, the reverse of the sibling models.
	 */
	public XPersonReplacement x()
	{
		final XPersonReplacement x = new XPersonReplacement();

		x.id = this.id;
		x.idReplacedPerson = this.idReplacedPerson;
		x.idReplacementPerson = this.idReplacementPerson;
		// A null or empty string leaves the record's date unset; any other text must match
		// yyyy-[m]m-[d]d or Date.valueOf throws IllegalArgumentException.
		if (!("".equals(this.startDate)) && this.startDate != null)
		{
			x.startDate = Utils.dateToLocalDate(Date.valueOf(this.startDate));
		}
		if (!("".equals(this.endDate)) && this.endDate != null)
		{
			x.endDate = Utils.dateToLocalDate(Date.valueOf(this.endDate));
		}
		x.setIsDeletedB(this.isDeleted);

		super.x(x);
		return x;
	}

	@Override
	public <T> CEditableDataObject convertc(T type)
	{
		// Class.cast throws ClassCastException for anything other than an XPersonReplacement.
		final XPersonReplacement x = XPersonReplacement.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XPersonReplacement convertx()
	{
		return x();
	}
}
