/*
 * Deprecated list of document categories. Each constant carries a fixed integer id and a toString
 * that returns its localized label from Messages. fromId maps a stored id back to a constant by
 * scanning all values and returns null for a null or unknown id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

/**
 * enum Property XPatientImageDocumentType <br/>
 * DocType_List<br/>
 * ;<code> 11ENCOUNTER</code> Rencontre<br/>
 * ;<code> 10PROTOCOL OP.</code> Protocole Operatoire<br/>
 * ;<code> 0PARAMEDICAL</code> PARAMEDICAL<br/>
 * ;<code> 1CONSULTATION</code> CONSULTATION<br/>
 * ;<code> 2BIOCHEMICAL</code> BIOCHIMIE<br/>
 * ;<code> 3HEMATOLOGY</code> HEMATOLGIE<br/>
 * ;<code> 4RADIOLOGY</code> RADIOLOGIE<br/>
 * ;<code> 5CARDIOLOGY</code> CARDIOLOGIE<br/>
 * ;<code> 6PNEUMOLOGY</code> PNEUMOLOGIE<br/>
 * ;<code> 7PATHOLOGY/CYTOLOGY</code> PATHOLOGIE/CYTOLOGIE<br/>
 * ;<code> 9ARCHIVE</code> ARCHIVE<br/>
 * ;<code> 8OTHERS</code> AUTRES EXAMENS<br/>
 */
@Deprecated
public enum XPatientImageDocumentType
{
	PARAMEDICAL(0)
	{

		@Override
		public String toString()
		{
			return Messages.getString("PARAMEDICAL");
		}

	},
	CONSULTATION(1)
	{

		@Override
		public String toString()
		{
			return Messages.getString("CONSULTATION");
		}

	},
	BIOCHEMICAL(2)
	{

		@Override
		public String toString()
		{
			return Messages.getString("BIOCHIMIE"); 
		}

	},
	HEMATOLOGY(3)
	{

		@Override
		public String toString()
		{
			return Messages.getString("HEMATOLOGIE");
		}

	},
	RADIOLOGY(4)
	{

		@Override
		public String toString()
		{
			return Messages.getString("RADIOLOGIE");
		}

	},
	CARDIOLOGY(5)
	{

		@Override
		public String toString()
		{
			return Messages.getString("CARDIOLOGIE");
		}

	},
	PNEUMOLOGY(6)
	{

		@Override
		public String toString()
		{
			return Messages.getString("PNEUMOLOGIE");
		}

	},
	PATHOLOGY_CYTOLOGY(7)
	{

		@Override
		public String toString()
		{
			return Messages.getString("PATHOCYTO");
		}

	},
	/**
	 * Ids are not in declaration order: ARCHIVE is 9, ENCOUNTER 11, PROTOCOL_OP 10 and OTHERS 8.
	 * ordinal() and id therefore differ for these constants, and the id is the value fromId
	 * understands.
	 */
	ARCHIVE(9)
	{

		@Override
		public String toString()
		{
			return Messages.getString("ARCHIVE");
		}

	},
	ENCOUNTER(11)
	{

		@Override
		public String toString()
		{
			return Messages.getString("RENCONTRE"); //$NON-NLS-1$
		}

	},
	PROTOCOL_OP(10)
	{

		@Override
		public String toString()
		{
			return Messages.getString("PROTOCOL_OPERATOIRE"); //$NON-NLS-1$
		}

	}, 
	OTHERS(8)
	{

		@Override
		public String toString()
		{
			return Messages.getString("AUTRES_EXAMEN");
		}

	};

	/**
	 * Stored code of the category. fromId returns the first constant whose id matches, so each id
	 * must stay distinct.
	 */
	public final int id;

	private XPatientImageDocumentType(
			final int id)
	{
		this.id = id;
	}

	public static XPatientImageDocumentType fromId(
			final Integer id)
	{
		// Linear search. For example, fromId(8) walks past the first eleven constants and returns
		// OTHERS, while fromId(12) returns null.
		if (id != null)
			for (final XPatientImageDocumentType v : values())
				if (v.id == id)
					return v;
		return null;
	}
}
