/*
 * Describes a report that is ready to print and converts it into server-side objects. getIReport
 * turns the CReportQuery's string-typed properties into typed properties on a LightweightReport.
 * getDataObject builds the subject the report runs on from type plus the matching input field.
 * Which inputs must be set depends on type: "appointmentdate" needs id and date, "patientrecall"
 * needs ids, and "billedRessource" needs billed.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallListIdContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.BooleanProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IntegerProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.LocalDateProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.StringProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.TimeProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.Orientation;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.WithBarCodeProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class CFinishedReportQuery {

    /**
     * Sets only report and id, so type and any other inputs must be assigned before getDataObject
     * is called.
     */
    public CFinishedReportQuery(CReportQuery report, Integer id) {
        this.report = report;
        this.id     = id;
        
    }
    public CFinishedReportQuery() {
        
    }
    

    public CReportQuery          report;
    public Integer           id;
        
    public String type;
    /**
     * This is a time in milliseconds, read as UTC when type is "appointmentdate".
     */
    public Long       date;
    public List<Integer> ids;
    
    public CBilledRessource[] billed;

    
    /**
     * @return the dataObject
     */
    public Serializable getDataObject() {
        // Only "patient" is matched case-sensitively, while every other type ignores case. An
        // unknown type returns null, and a null type throws.
        if (type.equals("patient")) {
            return new IDDataObject(id, XPatient.class, "print");
        } else if (type.equalsIgnoreCase("appointment")) {
            return new IDDataObject(id, XAppointment.class, "print");
        } else if (type.equalsIgnoreCase("appointmentdate")) {
            return Pair.newPair(id, LocalDate.fromTimeInMillisUTC(date));
        } else if(type.equalsIgnoreCase("patientrecall")) {
            return new XPatientRecallListIdContainer(ids, XPatientRecallListIdContainer.class, "print");
        } else if(type.equalsIgnoreCase("billedRessource")) {
            // Each CBilledRessource is converted and added to a HashSet sized to the array, so
            // entries equal as XBilledRessource collapse into one. A null billed array throws.
            HashSet<XBilledRessource> xbilledList = new HashSet<XBilledRessource>(billed.length);
            for (CBilledRessource billed:this.billed) {
               xbilledList.add(billed.convertx());
            }
            return xbilledList;
        }
        return null;        
    }
	
	/**
	 * Starts from the report's id, name and print mode, then adds one typed property per entry. It
	 * picks the kind by the entry's type string, ignoring case, and falls back to StringProperty.
	 */
	public LightweightReport getIReport() {
		LightweightReport lightweightReport = new LightweightReport(
						report.getId(),
						report.getName(),
						report.getPrintMode());
		for(Map.Entry<String, CReportProperty> entry : report.getProperties().entrySet()) {
		    // Orientation is the only kind stored under the entry's key. Every other kind is put
		    // as the IReportProperty alone.
		    if(entry.getValue().getType().equalsIgnoreCase("orientation"))
			    lightweightReport.getProperties().put(
					    entry.getKey(),
					    Orientation.valueOf(entry.getValue().getValue()));
		    else if(entry.getValue().getType().equalsIgnoreCase("LocalDateProperty")) {
		        // The date and time kinds ignore the entry's key and use the fixed names "date"
		        // and "hour". NumberUtils.toLong turns non-numeric text into 0, so a bad date
		        // value becomes the UTC date of time 0.
		        lightweightReport.getProperties().put((IReportProperty) new LocalDateProperty("date", "Pr\u00e9ciser/Enter Date", LocalDate.fromTimeInMillisUTC(Long.valueOf(NumberUtils.toLong(entry.getValue().getValue())))));
                
            } else if(entry.getValue().getType().equalsIgnoreCase("TimeProperty")) {
                // Unlike the date case, createInteger throws NumberFormatException on non-numeric
                // text and returns null for a null value.
                lightweightReport.getProperties().put((IReportProperty) new TimeProperty("hour", "Pr\u00e9ciser Heure/Enter time", NumberUtils.createInteger(entry.getValue().getValue())));
                
            } else if(entry.getValue().getType().equalsIgnoreCase("BooleanProperty")) {
                // Boolean.valueOf gives true only for "true" in any letter case, and gives false
                // for anything else, null included.
                lightweightReport.getProperties().put((IReportProperty) new BooleanProperty(entry.getKey(), Boolean.valueOf(entry.getValue().getValue())));
                
            } else if(entry.getValue().getType().equalsIgnoreCase("WithBarCodeProperty")) {
                lightweightReport.getProperties().put((IReportProperty) new WithBarCodeProperty(Boolean.valueOf(entry.getValue().getValue())));
                
            } else if(entry.getValue().getType().equalsIgnoreCase("IntegerProperty")) {
                lightweightReport.getProperties().put((IReportProperty) new IntegerProperty(entry.getKey(), NumberUtils.createInteger(entry.getValue().getValue())));
                
            } else {
                lightweightReport.getProperties().put((IReportProperty) new StringProperty(entry.getKey(), entry.getValue().getValue()));
                
            }
		}
		return lightweightReport;
	}
}
