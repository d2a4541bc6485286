/*
 * Holds one page of results from a DSQ query together with the criteria that produced it,
 * flattened into display-ready fields. setList stores the rows, and setCriteria copies the
 * criteria from a CDsqDmeObjectList, turning its stored date numbers and request time into text.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.List;

public class CDSQResult<E> {
    public List<E> list;
    public Integer idPatient;
    public String username;
    public String start;
    public String end;
    public Integer limit;
    public Boolean onlyActive;
    public Boolean mostRecentDispenseForEachRxIndicator;
    public Boolean onlyThoseWithIssue;
    public Boolean includeCompletlyDispensed;
    public Boolean includePartiallyDispensed;
    public Boolean includeNeverDispensed;
    public Boolean mostRecentByTypeIndicator;
    public String timeOfDsqRequest;

    public void setList(List<E> value) {
        list = value;
    }

    public void setCriteria(CDsqDmeObjectList o) {
        idPatient = o.idPatient;
        username = o.username;
        // Start and end dates arrive as numbers passed to LocalDate.fromDayFrom1970 and are
        // formatted as yyyy-MM-dd; a null number gives a null string.
        start = o.startdate == null ? null : LocalDateFormat.format(LocalDate.fromDayFrom1970(o.startdate.intValue()),
            "yyyy-MM-dd");
        end = o.enddate == null ? null : LocalDateFormat.format(LocalDate.fromDayFrom1970(o.enddate.intValue()),
            "yyyy-MM-dd");
        limit = o.limit;
        onlyActive = o.onlyActive;
        mostRecentDispenseForEachRxIndicator = o.mostRecentDispenseForEachRxIndicator;
        onlyThoseWithIssue = o.onlyThoseWithIssue;
        includeCompletlyDispensed = o.includeCompletlyDispensed;
        includePartiallyDispensed = o.includePartiallyDispensed;
        includeNeverDispensed = o.includeNeverDispensed;
        mostRecentByTypeIndicator = o.mostRecentByTypeIndicator;
        // A request time of zero or less counts as unset and leaves the field null instead of
        // being formatted.
        if (o.timeOfDsqRequest > 0) {
            timeOfDsqRequest = Utils.longTodateStr(o.timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss");
        } else {
            timeOfDsqRequest = null;
        }
    }

}
