/*
 * Ranks how often a life habit occurs, on a scale from 0 (NEVER) to 5 (VERY_OFTEN), and turns a
 * rank into display text that depends on the habit kind. Each constant builds its own
 * two-dimensional table of message lookups when the enum is initialised, with one row per
 * XLifeHabitType value and one column per frequency value. from maps stored integers back to
 * constants. fromValue lets generic EnumWithValue code do the same through an instance.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XLifeHabitFrequency implements EnumWithValue<XLifeHabitFrequency> {
	NEVER(0) { 
	},RARE(1) {
	},OCCASIONNAL(2) {
	},REGULARY(3) {		
	},OFTEN(4) {	
	},VERY_OFTEN(5) {
	};

	/**
	 * Row i must match the XLifeHabitType whose value is i, and column j the frequency whose value
	 * is j, because toString indexes the table directly by those values. Adding a type or a
	 * frequency needs a matching row or column here.
	 */
	private String[][] NAMES = {
		// Tabac
		{ 
			Messages.getString("TOBACCO.SO"),
			Messages.getString("TOBACCO.RARE"),
			Messages.getString("TOBACCO.OCCASIONNEL"),
			Messages.getString("TOBACCO.REGULIEREMENT"),
			Messages.getString("TOBACCO.SOUVENT"),
			Messages.getString("TOBACCO.TRES_SOUVENT")
		},
		// Alcool
		{ 
			Messages.getString("ALCOHOL.SO"),
			Messages.getString("ALCOHOL.RARE"),
			Messages.getString("ALCOHOL.OCCASIONNEL"),
			Messages.getString("ALCOHOL.REGULIEREMENT"),
			Messages.getString("ALCOHOL.SOUVENT"),
			Messages.getString("ALCOHOL.TRES_SOUVENT")
		},
		// DROGUES
		{ 
			Messages.getString("DRUGS.SO"),
			Messages.getString("DRUGS.RARE"),
			Messages.getString("DRUGS.OCCASIONNEL"),
			Messages.getString("DRUGS.REGULIEREMENT"),
			Messages.getString("DRUGS.SOUVENT"),
			Messages.getString("DRUGS.TRES_SOUVENT")
		},
		// activité physique
		{
			Messages.getString("PHYSICAL_ACTIVITY.SO"),
			Messages.getString("PHYSICAL_ACTIVITY.RARE"),
			Messages.getString("PHYSICAL_ACTIVITY.OCCASIONNEL"),
			Messages.getString("PHYSICAL_ACTIVITY.REGULIEREMENT"),
			Messages.getString("PHYSICAL_ACTIVITY.SOUVENT"),
			Messages.getString("PHYSICAL_ACTIVITY.TRES_SOUVENT")
		},
		// Vie Sexuelle
		{
			Messages.getString("SEXUAL_LIFE.SO"),
			Messages.getString("SEXUAL_LIFE.RARE"),
			Messages.getString("SEXUAL_LIFE.OCCASIONNEL"),
			Messages.getString("SEXUAL_LIFE.REGULIEREMENT"),
			Messages.getString("SEXUAL_LIFE.SOUVENT"),
			Messages.getString("SEXUAL_LIFE.TRES_SOUVENT")
		},
		// autre
		{
			Messages.getString("ANOTHER.SO"),
			Messages.getString("ANOTHER.RARE"),
			Messages.getString("ANOTHER.OCCASIONNEL"),
			Messages.getString("ANOTHER.REGULIEREMENT"),
			Messages.getString("ANOTHER.SOUVENT"),
			Messages.getString("ANOTHER.TRES_SOUVENT")
		},
		// cafee
		{
			Messages.getString("CAFEE.SO"),
			Messages.getString("CAFEE.RARE"),
			Messages.getString("CAFEE.OCCASIONNEL"),
			Messages.getString("CAFEE.REGULIEREMENT"),
			Messages.getString("CAFEE.SOUVENT"),	
			Messages.getString("CAFEE.TRES_SOUVENT")
		},
		// Cola
		{
			Messages.getString("COLA.SO"),
			Messages.getString("COLA.RARE"),
			Messages.getString("COLA.OCCASIONNEL"),
			Messages.getString("COLA.REGULIEREMENT"),
			Messages.getString("COLA.SOUVENT"),
			Messages.getString("COLA.TRES_SOUVENT")
		},
		// Energizer
		{
			Messages.getString("ENERGIZER.SO"),
			Messages.getString("ENERGIZER.RARE"),
			Messages.getString("ENERGIZER.OCCASIONNEL"),
			Messages.getString("ENERGIZER.REGULIEREMENT"),
			Messages.getString("ENERGIZER.SOUVENT"),
			Messages.getString("ENERGIZER.TRES_SOUVENT")
		},
		// Nombre de partenaires sexuels
		{
			Messages.getString("NB_SEXUAL_PART_A_VIE.SO"),
			Messages.getString("NB_SEXUAL_PART_A_VIE.RARE"),
			Messages.getString("NB_SEXUAL_PART_A_VIE.OCCASIONNEL"),
			Messages.getString("NB_SEXUAL_PART_A_VIE.REGULIEREMENT"),
			Messages.getString("NB_SEXUAL_PART_A_VIE.SOUVENT"),
			Messages.getString("NB_SEXUAL_PART_A_VIE.TRES_SOUVENT")
		}
	};

	public final int value;
	XLifeHabitFrequency(final int value) {
		this.value = value;
	}
	
	@Override
	public int getValue() { 
		return this.value;
	}
	
	/**
	 * Returns null for a null argument or for a number with no matching constant. For example,
	 * from(3) gives REGULARY and from(7) gives null.
	 */
	public static XLifeHabitFrequency from(final Integer value) {
		if ( value != null ) {
			for ( final XLifeHabitFrequency e : values() ) {
				// The Integer is unboxed here, so the comparison is by numeric value.
				if ( e.value == value )
					return e;
			}
		}
		
		return null;
	}
	
	public String toString(final XLifeHabitType xLifeType) {
		
		// Unknown or out-of-range types fall back to the last row
		final int i = Math.min(xLifeType != null ? xLifeType.value : NAMES.length - 1, NAMES.length - 1);	
		// For ALCOHOL (value 1) and OFTEN (value 4) this reads NAMES[1][4], the ALCOHOL.SOUVENT
		// message. A null type gives row 9.
		return NAMES[i][value];
	}
	
	@Override
	public String toString() {
		// Plain toString has no habit kind, so every call here reads the row belonging to
		// PARTENAIRES_SEXUEL.
		return toString(null);
	}

	@Override
	public XLifeHabitFrequency fromValue(final Integer id) {
		return from(id);
	}
}
