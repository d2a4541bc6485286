/*
 * Maps numeric task codes to task kinds and back. Each constant stores its hex code in id, and
 * from and fromValue look a constant up by that code. getType adds a switch: for interview tasks
 * it swaps a note-based medical-note kind for its interview-based counterpart, using a small
 * static map that is built once after the constants exist.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.HashMap;
import java.util.Map;

public enum XIaTaskToDoType implements EnumWithValue<XIaTaskToDoType>
{	consent	( 0x0064 ),
	improveText  ( 0x0065 ),
	medNoteFromNoteSOAP  ( 0x0066 ),
	medNoteFromNoteConsult  ( 0x0068 ),
	medNoteFromNoteSM ( 0x0074 ),
	userSet	( 0x0075 ),
	resumeEncounter4Prof ( 0x0069 ),
	resumeEncounter4Pat  ( 0x006a ),
	resumeFile ( 0x006b ),
	encNotePatientSummary ( 0x0067 ),
	encInfoClin4Form ( 0x006c ),
	noteInfoClin4Form ( 0x006d ),
	getPreviousResumeEncounters ( 0x006e ),
	doResumeEncounters ( 0x006f ),
	getPreviousResumeDocument4Prof ( 0x0070 ),
	
	resumeDocument4Pat ( 0x00c8 ),
	resumeDocument4Prof ( 0x00c9 ),
	medNoteFromInterviewSOAP  ( 0x00ca ),
	medNoteFromInterviewConsult  ( 0x00cc ),
	medNoteFromInterviewSuiviSP ( 0x00d7 ),
	medNoteFromInterviewSM ( 0x00d8 ),
	
	resumeLab4Pat ( 0x00d2 ),
	resumeLab4Prof ( 0x00d3 ),
	
	transcribe ( 0x012c ),
	transcribe_improve ( 0x012d ),
	
	toFrench ( 0x01f4 ),
	toEnglish ( 0x01f5 ),
	resume ( 0x01fe ),
	
	calculateFramingham ( 0x0190 ),
	calculateFIB4 ( 0x0191 ),
	dxDiffCritAnalysis ( 0x0192 ),
	askQuestion ( 0x0193 ),
	validFrancais ( 0x0194 ),
	calculateCHA2DS2VASc ( 0x0195 ),
	calculateHASBLED ( 0x0196 ),
	calculateWells ( 0x0197 );
	
	/**
	 * Codes are all distinct, so the linear scans in getType and from can stop at the first match,
	 * and declaration order does not matter for lookup.
	 */
	public final int id;

	
	private XIaTaskToDoType( final int value )
	{	this.id = value;
	}

	
	
	public int getValue()
	{	return this.id;
	}
	
	
	private static Map<Integer,XIaTaskToDoType> mapNoteInterview;
	
	/**
	 * Keyed by the codes of medNoteFromNoteSOAP, medNoteFromNoteConsult and medNoteFromNoteSM,
	 * with the matching interview constants as values; any other code has no entry.
	 */
	static
	{	mapNoteInterview = new HashMap<Integer,XIaTaskToDoType>();
		mapNoteInterview.put( medNoteFromNoteSOAP.getValue(), medNoteFromInterviewSOAP);
		mapNoteInterview.put( medNoteFromNoteConsult.getValue(), medNoteFromInterviewConsult);
		mapNoteInterview.put( medNoteFromNoteSM.getValue(), medNoteFromInterviewSM);
	}

	
	public static XIaTaskToDoType getType(int type, XiaTaskType taskType)
	{	
		for (XIaTaskToDoType toDoType:XIaTaskToDoType.values())
		{	
			if (toDoType.getValue()==type)
			{	if (XiaTaskType.INTERVIEW.equals(taskType))
				{	return mapNoteInterview.get(toDoType.getValue());
				}
				else return toDoType;
			}
		}
				
		return null;
	}
	
	public static XIaTaskToDoType from( final Integer aValue )
	{	if ( aValue != null )
		{	for ( XIaTaskToDoType e : XIaTaskToDoType.values() )
			{	if ( e.id == aValue )
				{	return e;
				}
			}
		}
		
		return null;
	}



	@Override
	public XIaTaskToDoType fromValue( final Integer aValue )
	{	return from( aValue );
	}
}
