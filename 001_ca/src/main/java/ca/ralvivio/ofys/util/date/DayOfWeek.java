package ca.ralvivio.ofys.util.date;

import ca.ralvivio.controls.Messages;

/**
 * <p>The day of the week. This enumeration is similar to {@link java.util.Calendar}'s one but offers more data.
 * 
 * <p>It includes: <ul>
 * <li><b>The day of the week, enumerated from 1 to 7 and used by {@link java.util.Calendar};</b>
 * <li><b>The display string in the correct user locale;</b>
 * <li><b>The {@link java.util.Calendar} week of day number designed by its name.</b>
 * </ul>
 * 
 */
public enum DayOfWeek {
    /**
     * <p>The sunday value.
     */
    SUNDAY(1) {
        @Override
        public String toString() {
            // toString returns the localized label looked up by key, so only name() and id stay
            // stable across locales.
            return Messages.getString("DIMANCHE");
        }
    },

    /**
     * <p>The monday value.
     */
    MONDAY(2) {
        @Override
        public String toString() {
        	return Messages.getString("LUNDI");
        }
    },

    /**
     * <p>The tuesday value.
     */
    TUESDAY(3) {
        @Override
        public String toString() {
        	return Messages.getString("MARDI");
        }
    },

    /**
     * <p>The wednesday value.
     */
    WEDNESDAY(4) {
        @Override
        public String toString() {
        	return Messages.getString("MERCREDI");
        }
    },

    /**
     * <p>The tursday value.
     */
    THURSDAY(5) {
        @Override
        public String toString() {
        	return Messages.getString("JEUDI");
        }
    },

    /**
     * <p>The friday value.
     */
    FRIDAY(6) {
        @Override
        public String toString() {
        	return Messages.getString("VENDREDI");
        }
    },

    /**
     * <p>The saturday value.
     */
    SATURDAY(7) {
        @Override
        public String toString() {
        	return Messages.getString("SAMEDI");
        }
    };

    /**
     * <p>The constant integer value associated with this week day.
     */
    public final int id;

    /**
     * <p>Creates a new day of the week.
     *
     * @param id The integer value of this day of the week as assigned by {@link java.util.Calendar}.
     */
    DayOfWeek(final int id) {
        // The id values 1 to 7 match Calendar.SUNDAY to Calendar.SATURDAY, so they compare
        // directly with Calendar.DAY_OF_WEEK.
        this.id = id;
    }
}
