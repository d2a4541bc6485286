/*
 * Groups appointment dates, date templates and week templates and flattens them into one list of
 * Serializable service objects via each element's x(). savable adds dates first, then date
 * templates, then week templates; a null or empty list adds nothing.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.io.Serializable;
import java.util.ArrayList;

public class CScheduleSaveContainer {
    public ArrayList<CAppointmentDate> dates;
    public ArrayList<CAppointmentDateTemplate> dateTemplates;
    public ArrayList<CAppointmentWeekTemplate> weekTemplates;
    public boolean askQuestion;

    /**
     * Builds a new list on every call; with all three lists null or empty the result is an empty
     * list.
     */
    public ArrayList<Serializable> savable() {
        ArrayList<Serializable> saveList = new ArrayList<>();
        if (this.dates != null && this.dates.size() > 0) {
            for (CAppointmentDate d : this.dates) {
                saveList.add(d.x());
            }
        }
        if (this.dateTemplates != null && this.dateTemplates.size() > 0) {
            for (CAppointmentDateTemplate dT : this.dateTemplates) {
                saveList.add(dT.x());
            }
        }
        if (this.weekTemplates != null && this.weekTemplates.size() > 0) {
            for (CAppointmentWeekTemplate wT : this.weekTemplates) {
                saveList.add(wT.x());
            }
        }
        return saveList;
    }
}
