/*
 * Holds the appointment editor's in-memory data: date and week templates, dated and base (undated)
 * appointment days, appointments, reserved appointments, and one cut and one copy slot. initBlock
 * merges a server data container into these collections, reset empties them all and clears both
 * slots, and dispose runs reset before disposing the reserved table. objectModified drops
 * templates once they are flagged deleted, and remove drops a professional's days together with
 * their appointments. Professional and group lists are not held here but fetched from the IServer
 * on every call.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class Data {
    private static final Logger logger = Logger.getLogger(Data.class.getName());
    /**
     * Fixed-size list from Arrays.asList of the ten data object classes; add or remove on it
     * throws UnsupportedOperationException.
     */
    final static List managedClasses = Arrays.asList(new Class[] {
        XAppointmentDate.class,
        XBaseAppointmentDate.class,
        XAppointmentDateTemplate.class,
        XAppointmentWeekTemplate.class,
        XAppointment.class,
        XAppointmentPeriod.class,
        XAppointmentType.class,
        XAppointmentPeriodType.class, 
        XBaseProfessionnal.class,
        XReservedAppointment.class
    });
    private XAppointmentDateTemplateSet lstAppointmentDateTemplate;
    private XAppointmentWeekTemplateSet lstAppointmentWeekTemplate;
    private XAppointmentDateTable appointmentDates;
    
    private XAppointmentTable appointmentTable;
    private XReservedAppointmentTable reservedAppointmentTable;
    
    /**
     * The two clipboard slots; reset() sets both back to null.
     */
    private IAppointment cutTemp;
    private IAppointment copyTemp;
    
    private IServer server;
    
    public Data(IServer server) {
        this.server = server;
        this.appointmentTable = new XAppointmentTable();
        this.reservedAppointmentTable = new XReservedAppointmentTable();
        lstAppointmentDateTemplate = new XAppointmentDateTemplateSet();
        lstAppointmentWeekTemplate = new XAppointmentWeekTemplateSet();
        // Filter handed to the date table: it accepts an XAppointmentDate only if it is not
        // deleted, and accepts any XBaseAppointmentDate. A deleted XAppointmentDate gives false,
        // and null or any other type also gives false.
        appointmentDates = new XAppointmentDateTable(new PredicateA() {
            
            @Override
            public boolean evaluate(Object object) {
                if (object != null && ((object instanceof XAppointmentDate && !((XAppointmentDate) object).isDeleted()) || object instanceof XBaseAppointmentDate)) {
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Only templates whose getIsDeleted() is Boolean.TRUE are removed; a null or FALSE flag leaves
     * them in place, and every other object type is ignored.
     */
    void objectModified(EditableDataObject object) {
        if (object instanceof XAppointmentDateTemplate) {
            if (Boolean.TRUE.equals(((XAppointmentDateTemplate) object).getIsDeleted())) {
                lstAppointmentDateTemplate.remove(object);
            }
          
        } else
        if (object instanceof XAppointmentWeekTemplate) {
            if (Boolean.TRUE.equals(((XAppointmentWeekTemplate) object).getIsDeleted())) {
                lstAppointmentWeekTemplate.remove(object);
            }
        }
    }
    /*******
     * initialize all the data that will be used for this appointment editor
     * @param container 
     */
    void initBlock(XAppointmentCompleteDataContainer container) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("initBlock --> " + container);
        }
        // A null container changes nothing. Data is added to what is already held and nothing is
        // cleared first, so reset() must run before this to replace the data rather than merge
        // into it.
        if (container != null) {
            this.lstAppointmentDateTemplate.addAll(container.appointmentDateTemplates);
            this.lstAppointmentWeekTemplate.addAll(container.appointmentWeekTemplates);
            this.appointmentDates.getAppointmentDates().addAll(container.appointmentDates);
            this.appointmentDates.getBaseAppointmentDates().addAll(container.baseAppointmentDates);
            this.appointmentTable.addAll(container.appointments);
            this.reservedAppointmentTable.addAll(container.reservedAppointments);
        }
    }

    public XAppointmentDateTemplateSet getLstAppointmentDateTemplate() {
        return lstAppointmentDateTemplate;
    }
    public XAppointmentWeekTemplateSet getLstAppointmentWeekTemplate() {
        return lstAppointmentWeekTemplate;
    }

    public XAppointmentDateMap getAppointmentDates() {
        return appointmentDates.getAppointmentDates();
    }

    /**
     * Looks up the appointments of one professional on one day in the shared appointment table.
     */
    public IEditableDataObjectList<XAppointment> getAppointments(Integer idProf, LocalDate date) {
        return this.appointmentTable.get(idProf, date);
    }
    public XAppointmentTable getAppointments() {
        return this.appointmentTable;
    }
    
    public IEditableDataObjectList<XReservedAppointment> getReservedAppointments(Integer idProf, LocalDate date) {
        return this.reservedAppointmentTable.get(idProf, date);
    }
    public XReservedAppointmentTable getReservedAppointments() {
        return this.reservedAppointmentTable;
    }
    /*******
     * 
     * @return all the "default" days that have no date...
     */
    public XBaseAppointmentDateMap getBaseAppointmentDates() {
        return appointmentDates.getBaseAppointmentDates();
    }

    /**
     * Delegates to the server on each call; nothing is cached in this class.
     */
    public Collection<XBaseProfessionnal> getLstProfessional() {
        return this.server.getLstProfessional_sync();
    }

    public Collection<XPersonGroup> getLstPersonGroup() {
        return this.server.getLstPersonGroup_sync();
    }
    void dispose() {
        // Collections are cleared before the reserved table is disposed.
        reset();
        reservedAppointmentTable.dispose();
    }
    public void reset() {
        lstAppointmentDateTemplate.clear();
        lstAppointmentWeekTemplate.clear();
        getAppointmentDates().clear();
        getBaseAppointmentDates().clear();
        appointmentTable.clear();
        reservedAppointmentTable.clear();
        this.copyTemp = null;
        this.cutTemp = null;
    }
    /**
     * Returns only the dated days that were found. For example, with dates {d1, d2} where only d1
     * has an XAppointmentDate for this professional, the result holds that one day, yet
     * appointments and reservations for both d1 and d2 are removed. An empty collection returns an
     * empty list and changes nothing.
     */
    public Collection<XAppointmentDate> remove(Integer prof, Collection<LocalDate> dates) {
        List<XAppointmentDate> xdates = new ArrayList();
        for (LocalDate date : dates) {
            XAppointmentDate a = appointmentDates.getAppointmentDates().get(date, prof);
            if (a != null) {
                xdates.add(a);
            }
        }
        // Found days are removed in one removeAll after the lookup loop, so no day is removed
        // while the loop is still reading the map.
        appointmentDates.getAppointmentDates().removeAll(xdates);
        for (LocalDate date : dates) {
            appointmentTable.remove(prof, date);
            reservedAppointmentTable.remove(prof, date);
        }
        return xdates;
    }

    public IAppointment getCutTemp() {
        return cutTemp;
    }

    public void setCutTemp(IAppointment cutTemp) {
        this.cutTemp = cutTemp;
    }


    public IAppointment getCopyTemp() {
        return copyTemp;
    }

    public void setCopyTemp(IAppointment copyTemp) {
        this.copyTemp = copyTemp;
    }

    
}
