/*
 * Coordinates the appointment editor's views with the shared Model for one professional at a time.
 * It tracks the user's selection: calendar dates, time range, appointment, week or date template,
 * and period. Every edit is made on working copies kept in the clones container, which saveAll
 * sends through Crud2 as a whole; on success the saved objects are handed back to the model, and
 * cancelAll drops the dirty copies instead. Outside changes arrive as Model listener callbacks or
 * through handleNotification, which swaps fresh copies into clones and re-points the current
 * selection by tag or equality. Registered ControllerListeners are told of every change through
 * one proxy. Most public operations first call checkUsable, so a current professional must be set
 * and dispose must not have run.
 */
package ca.ralvivio.ofys.ui.appointment.editor.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateKey;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.editor.model2.IServer;
import ca.ralvivio.ofys.ui.appointment.editor.model2.Model;
import ca.ralvivio.ofys.ui.controls.IUserInteractionHelper;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.ClosureA;
import ca.ralvivio.util1.ClosureAR;
import ca.ralvivio.util1.IdentityArrayList;
import ca.ralvivio.util1.IntegerRange;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mb.listeners.GenListenerManager;
import org.mb.listeners.IListenerManager;

/**
 * Listens to two sources: model-level change callbacks from Model, and per-object modification
 * events for the working copies passed to register.
 */
final class Controller implements Model.IAppointmentModelListener, IObjectListener<Object> {

   private static final Logger logger = Logger.getLogger(Controller.class.getName());

   /**
    * Localized text looked up once when the class loads; new date and week templates get it as
    * their initial note.
    */
   private static final String EXEMPLE = Messages.getString("EXEMPLE");

   /**
    * Listeners added through addListener live in manager. proxy is the one object the controller
    * calls to notify all of them, and dispose sets it to null.
    */
   private final IListenerManager<ControllerListener> manager;
   private ControllerListener proxy;

   /**
    * Shared source of dates, appointments, templates and cache usage. The constructor takes server
    * from it, and dispose sets it to null.
    */
   private Model model;

   /**
    * Start of the selected time range, in minutes after midnight, or null; setCurrentStartTime
    * keeps it within 0 to 1439.
    */
   private Integer currentStartTime;

   /**
    * End of the selected time range, in minutes after midnight, or null, with the same 0 to 1439
    * limit as the start.
    */
   private Integer currentEndTime;

   /**
    * Reservation held by this controller, set by saveReservation and replaced by the server's copy
    * after a save or extension; getReservedAppointments leaves it out of its result.
    */
   private XReservedAppointment currentReservedAppointment;
   /**
    * Working copy of the selected appointment. It comes from clone, so it sits in clones and is
    * registered for object events until it is replaced.
    */
   private XAppointment currentAppointment;
   private XAppointmentDateTemplate currentDateTemplate;
   private XAppointmentWeekTemplate currentWeekTemplate;
   private XAppointmentPeriod currentPeriod;
   /**
    * Focus date of the calendar, distinct from the list of shown dates below; closePeriod,
    * pasteRecall and createNewAppointment work on this date.
    */
   private LocalDate currentCalendarDate;
   /**
    * Dates shown by the calendar. The list is final, so it is cleared and refilled in place and
    * never replaced; handleNotification uses it to drop updates for dates that are not shown.
    */
   private final List<LocalDate> currentCalendarDates;
   /**
    * Professional whose data is shown. While it is null the controller is unusable, and its id is
    * the one sent to the model for every cache request.
    */
   private XBaseProfessionnal currentProfessional;

   /**
    * Month-aligned range of base appointment dates kept loaded. It is reloaded for the new id when
    * the professional changes, and cleared by clearCurrents and dispose.
    */
   private LocalDate cursorStartDate;
   private LocalDate cursorEndDate;

   /**
    * Set once by dispose and never reset; isUsable and the model callbacks check it.
    */
   private boolean disposed;
   private boolean moveBaseAppointmentDateMonth = true;

   /**
    * Chooses how setCurrentCalendarDates(LocalDate) expands a date: true shows the date's whole
    * week, false shows only the date itself.
    */
   private boolean moveAppointmentDateWeek = true;

   /**
    * Working copies that edits go through. saveAll hands exactly this container to Crud2,
    * cancelAll removes its dirty entries, and isDirty reflects its state.
    */
   private final XObjectContainer2 clones;

   private IUserInteractionHelper helper;
   private IControllerObjectResolver objectResolver;
   private IServer server;

   /**
    * Used only to build the key of log lines, so lines from several controllers can be told apart.
    */
   private String controllerId;

   /* package */
   Controller(String id, Model model, LocalDate initialStartDate,
       LocalDate initialEndDate, Integer initialCurrentProfessional, IUserInteractionHelper helper,
       IControllerObjectResolver objectResolver) {
      // Only stores and wires things. The shown dates stay empty until setCurrentCalendarDates is
      // called, and no cache is loaded here.
      this.controllerId = id;
      this.model = model;
      server = this.model.getServer();
      this.helper = helper;
      this.objectResolver = objectResolver;

      // The anonymous subclass routes the container's own log lines through this controller's
      // logInfo, so they carry the controller and professional key.
      clones = new XObjectContainer2() {
         private static final long serialVersionUID = 1L;

         @Override
         protected void logInfo(String log) {
            Controller.this.logInfo(log);
         }
      };
      //////////////////////////////////////////////////////
      // Set current professional
      currentProfessional = objectResolver.getProfessionnal(initialCurrentProfessional);
      // When the id resolves to no professional, the controller stays unusable until
      // setCurrentProfessional is called. Otherwise the professional's id is registered with the
      // notification system for appointment notifications.
      if (currentProfessional != null)
         Application.get().getGlobalInstances().getNotificationSystem()
             .addProfIdForApptNotification(currentProfessional.getId());


      cursorStartDate = initialStartDate;
      cursorEndDate = initialEndDate;

      manager = new GenListenerManager<ControllerListener>(ControllerListener.class);
      proxy = manager.getProxy();

      currentCalendarDate = null;
      currentCalendarDates = new IdentityArrayList<LocalDate>();

      currentDateTemplate = null;
      currentWeekTemplate = null;
      currentAppointment = null;

      // model stuff
      this.model.addListener(this);
   }

   /**
    * Prefixes each line with a key built from controller id and professional: for id "A" and
    * professional 7 the line reads "ControllerA-Prof7  " followed by the message. A null
    * professional prints as "null".
    */
   private void logInfo(String log) {
      XBaseProfessionnal prof = getCurrentProfessional();
      String key = "Controller" + controllerId + "-Prof" + (prof == null ? "null" : prof.getId());
      logger.info(key + "  " + log);
   }

   /**
    * Unlike the two-argument overload, this one logs the message without the controller and
    * professional key.
    */
   private void logSevere(String log) {
      logger.log(Level.SEVERE, log);
   }

   private void logSevere(String log, Exception e) {
      XBaseProfessionnal prof = getCurrentProfessional();
      String key = "Controller" + controllerId + "-Prof" + (prof == null ? "null" : prof.getId());
      logger.log(Level.SEVERE, key + "  " + log, e);
   }

   /**
    * Update the interval of cached base appointment dates so that it covers the month
    * of the given date.
    *
    * @param monthThatMustBeInCursorRange
    */
   public void moveBaseAppointmentDateCursor(LocalDate monthThatMustBeInCursorRange) {
      // Passes a start and an end derived from the given date. The two-argument overload then
      // widens the start to day 1 of its month and the end to its month's last day.
      checkUsable();
      moveBaseAppointmentDateCursor(monthThatMustBeInCursorRange.withDayOfWeek(1),
          monthThatMustBeInCursorRange
              .withDay(monthThatMustBeInCursorRange.getMonthEnd() ));
   }

   /**
    * Update the interval of cached base appointment dates, from the first day of the
    * start month to the last day of the end month.
    *
    * @param startDate
    * @param endDate
    */
   public void moveBaseAppointmentDateCursor(LocalDate startDate, LocalDate endDate) {
      checkUsable();
      // Widens to whole months: a request from 10 March to 20 April sets the cursor to 1 March
      // through the last day of April. Every date in that span is then checked against the
      // base-date cache for the current professional.
      cursorStartDate = startDate.withDay(1);
      cursorEndDate = endDate.withDay(endDate.getMonthEnd());

      List<LocalDate> dates = LocalDate.generateList(cursorStartDate, cursorEndDate);
      getModel().checkCacheForBaseAppointmentDates(dates, setProfOrPersonGroup());
   }



   /**
    * Returns the ids used to request the cache to be loaded.
    */
   private List<Integer> setProfOrPersonGroup() {
      // Holds only the current professional's id, so callers that take element 0 get that id. It
      // requires currentProfessional to be non-null, which checkUsable in the callers ensures.
      List<Integer> asList = new ArrayList<Integer>();
      asList.add(currentProfessional.getId());

      return asList;
   }

   /**
    * Update the interval of cached appointment dates: the current dates are marked as
    * unused and the new ones as used, also for the professionals replaced by the
    * current one.
    *
    * @param currentDates
    * @param newCursor
    */
   public void moveAppointmentDateCursor(List<LocalDate> currentDates, List<LocalDate> newCursor) {
      checkUsable();
      // Sorting in place lets the first and last elements serve as range bounds below. It also
      // reorders the caller's lists, including currentCalendarDates when that list is passed in.
      Collections.sort(currentDates);
      Collections.sort(newCursor);
      // Cache usage of the old dates is released before the new ones are claimed. When both lists
      // hold the same dates, as when setCurrentProfessional passes currentCalendarDates twice, the
      // dates end up claimed for the current professional.
      getModel().markAsUnusing(currentProfessional, currentDates);
      getModel().markAsUsing(currentProfessional, newCursor);

      // Professionals from getWhoProfReplace are looked up only when the current professional has
      // a person id. Their cache usage follows the same release-then-claim pattern, each over the
      // span of its own list.
      if (currentProfessional.getIdPerson() != null) {

         List<Integer> profIds = new ArrayList<Integer>();
         profIds.add(currentProfessional.getId());
         if (currentDates.size() > 0) {
            LocalDate start = currentDates.get(0);
            LocalDate end = currentDates.get(currentDates.size() - 1);
            LocalDateRange range;
            // A one-date list has the same object as its first and last element and gets a closed
            // range. Otherwise the span from first to last date uses left-closed notation.
            if (start == end)
               range = new LocalDateRange(start, end, RangeNotation.CLOSED);
            else
               range = new LocalDateRange(start, end, RangeNotation.LEFT_CLOSED);

            objectResolver.getWhoProfReplace(getCurrentProfessional().getId(), range)
                .forEach(prof -> getModel().markAsUnusing(prof, currentDates));
         }

         if (newCursor.size() > 0) {
            LocalDate start = newCursor.get(0);
            LocalDate end = newCursor.get(newCursor.size() - 1);
            LocalDateRange range;
            if (start == end)
               range = new LocalDateRange(start, end, RangeNotation.CLOSED);
            else
               range = new LocalDateRange(start, end, RangeNotation.LEFT_CLOSED);

            objectResolver.getWhoProfReplace(getCurrentProfessional().getId(), range)
                .forEach(prof -> {
                   getModel().markAsUsing(prof, newCursor);
                   profIds.add(prof.getId());

                });
         }
      }

      // The load request carries only the current professional's id, since setProfOrPersonGroup
      // holds just that id.
      model.checkCacheForAppointmentDates(newCursor, setProfOrPersonGroup());
   }

   public Collection<XAppointmentPeriodType> getLstAppointmentPeriodType() {
      return objectResolver.getPeriodTypes();
   }


   public Collection<XAppointmentType> getLstAppointmentType() {
      return objectResolver.getAppointmentTypes();
   }

   public Collection<XBaseProfessionnal> getLstProfessional() {
      return getModel().getLstProfessional();
   }

   public Collection<XPersonGroup> getLstPersonGroup() {
      return getModel().getLstPersonGroup();
   }

   /**
    * Scale, start hour and end hour defaults come from the resolver.
    * createNewAppointmentDateTemplate and the default date template use all three, and
    * createNewPeriod uses the scale as the length of one new period.
    */
   public int getDateTemplateDefaultScale() {
      return objectResolver.getDefaultTemplateScale();
   }

   public int getDateTemplateDefaultEndHour() {
      return objectResolver.getDefaultTemplateEndHour();
   }

   public int getDateTemplateDefaultStartHour() {
      return objectResolver.getDefaultTemplateStartHour();
   }

   /**
    * Builds a fresh list on each call: reusable templates from the model, overlaid with the
    * controller's clones so unsaved edits and new templates appear, then filtered.
    */
   @SuppressWarnings("serial")
   public EditableDataObjectList<XAppointmentDateTemplate> getAppointmentDateTemplateList() {
      checkUsable();
      final EditableDataObjectList<XAppointmentDateTemplate> list =
          new EditableDataObjectList<XAppointmentDateTemplate>();
      for (XAppointmentDateTemplate template : getModel().getLstAppointmentDateTemplate()) {
         if (template.getIsReusable()) {
            list.add(template);
         }
      }

      clones.iterator(new ClosureA<IMinimalEditableDataObject>() {

         @Override
         public void execute(IMinimalEditableDataObject e) {
            if (e instanceof XAppointmentDateTemplate) {
               // A clone equal to a listed template replaces it in place. A clone with no
               // counterpart, such as one from createNewAppointmentDateTemplate, is appended
               // whether it is reusable or not.
               int index = list.indexOf(e);
               if (index != -1)
                  list.set(index, (XAppointmentDateTemplate) e);
               else
                  list.add((XAppointmentDateTemplate) e);
            }
         }
      });

      Iterator<XAppointmentDateTemplate> iterator = list.iterator();
      while (iterator.hasNext()) {
         XAppointmentDateTemplate template = iterator.next();
         // Deleted templates are removed. A template tied to another professional is removed only
         // when the current professional has a person id; templates with no professional are kept
         // for everyone.
         if (Boolean.TRUE.equals(template.getIsDeleted())
             || (template.getProfessionnal() != null && currentProfessional.getIdPerson() != null
                 && !template.getProfessionnal().equals(currentProfessional.getId()))) {
            iterator.remove();
         }

      }
      return list;
   }

   @SuppressWarnings("serial")
   public EditableDataObjectList<XAppointmentWeekTemplate> getAppointmentWeekTemplateList() {
      // Same merge and filter as the date template list, except that every model week template is
      // taken, with no reusable check.
      checkUsable();
      final EditableDataObjectList<XAppointmentWeekTemplate> list =
          new EditableDataObjectList<XAppointmentWeekTemplate>();
      for (XAppointmentWeekTemplate template : getModel().getLstAppointmentWeekTemplate()) {
         list.add(template);
      }

      clones.iterator(new ClosureA<IMinimalEditableDataObject>() {

         @Override
         public void execute(IMinimalEditableDataObject e) {
            if (e instanceof XAppointmentWeekTemplate) {
               int index = list.indexOf(e);
               if (index != -1)
                  list.set(index, (XAppointmentWeekTemplate) e);
               else
                  list.add((XAppointmentWeekTemplate) e);
            }
         }
      });

      Iterator<XAppointmentWeekTemplate> iterator = list.iterator();
      while (iterator.hasNext()) {
         XAppointmentWeekTemplate template = iterator.next();
         if (Boolean.TRUE.equals(template.getIsDeleted())
             || (template.getProfessionnal() != null && currentProfessional.getIdPerson() != null
                 && !template.getProfessionnal().equals(currentProfessional.getId()))) {
            iterator.remove();
         }
      }
      return list;
   }

   public XAppointmentType getDEFAULT_APPOINTMENT_TYPE() {
      checkUsable();
      return objectResolver.getDefaultAppointmentType();
   }

   public XAppointmentPeriodType getDEFAULT_APPOINTMENT_PERIOD_TYPE() {
      checkUsable();
      return objectResolver.getDefaultAppointmentPeriodType();
   }

   public IEditableDataObjectList<XReservedAppointment> getReservedAppointments(
       XAppointmentDate xdate) {
      // Copies the model's reservations for the date's day and professional, leaving out this
      // controller's own current reservation, which is compared by identity.
      checkUsable();
      IEditableDataObjectList<XReservedAppointment> reservedAppointments =
          model.getReservedAppointments(xdate.getDate(), xdate.getProfessional());

      IEditableDataObjectList<XReservedAppointment> list =
          new EditableDataObjectList<XReservedAppointment>(reservedAppointments.size());

      for (XReservedAppointment r : reservedAppointments) {
         if (r != currentReservedAppointment)
            list.add(r);
      }

      return list;
   }

   /*
    * #####################################################################
    *
    * Method de gestion des XAppointmentdate
    *
    * #####################################################################
    */

   @SuppressWarnings("serial")
   public IEditableDataObjectList<XAppointment> getAppointments(final XAppointmentDate xdate) {
      // Starts from the model's appointments for the date and its professional. It then adds those
      // of each professional that getWhoProfReplace returns for the current professional on that
      // day.
      checkUsable();

      final LocalDate date = xdate.getDate();
      final IEditableDataObjectList<XAppointment> list =
          new EditableDataObjectList<XAppointment>();
      list.addAll(model.getAppointments(xdate.getDate(), xdate.getProfessional()));


      Set<Integer> setAddedProfIds = new HashSet<Integer>();

      objectResolver.getWhoProfReplace(getCurrentProfessional().getId(), date)
          .forEach(prof -> {
             setAddedProfIds.add(prof.getId());
             list.addAll(model.getAppointments(date, prof.getId()));
          });
      // The ids of the added professionals are registered for appointment notifications, alongside
      // the current professional registered in the constructor.
      Application.get().getGlobalInstances().getNotificationSystem()
          .addProfIdForApptNotification(setAddedProfIds);


      clones.iterator(new ClosureA<IMinimalEditableDataObject>() {

         @Override
         public void execute(IMinimalEditableDataObject e) {
            if (e instanceof XAppointment) {
               XAppointment a = (XAppointment) e;
               // Overlay of working copies: a clone equal to a listed appointment replaces it, so
               // unsaved edits show. An unmatched clone is added only when it falls on this date
               // and its main professional is the date's professional.
               int index = list.indexOf(e);
               if (index != -1)
                  list.set(index, a);
               else {
                  if (a.getDate().equals(date)) {
                     if (a.getIdProfessional().equals(xdate.getProfessional())) {
                        list.add(a);
                     }
                  }
               }
            }
         }
      });

      return list;
   }

   /**
    * Resolves a template to the instance the editor works on. It tries a clone matching by equals
    * or by tag, then an entry of the filtered template list, and otherwise returns the argument
    * itself; null returns null.
    */
   public XAppointmentDateTemplate getAppointmentDateTemplate(final XAppointmentDateTemplate w) {
      if (w == null)
         return null;

      IMinimalEditableDataObject found = clones.find(new ClosureAR<IMinimalEditableDataObject, Boolean>() {

         @Override
         public Boolean execute(IMinimalEditableDataObject e) {
            if (e instanceof XAppointmentDateTemplate) {
               if (w.equals(e) || w.equalsByTag(e)) {
                  return Boolean.TRUE;
               }
            }
            return Boolean.FALSE;
         }
      });

      if (found != null)
         return (XAppointmentDateTemplate) found;
      else {
         for (XAppointmentDateTemplate w2 : getAppointmentDateTemplateList()) {
            if (w.equals(w2) || w.equalsByTag(w2)) {
               return w2;
            }
         }
         return w;
      }
   }

   /**
    * Same lookup as for date templates, but matching by equals only, with no tag comparison.
    */
   public XAppointmentWeekTemplate getAppointmentWeekTemplate(
       final XAppointmentWeekTemplate w) {
      if (w == null)
         return null;

      IMinimalEditableDataObject found = clones.find(new ClosureAR<IMinimalEditableDataObject, Boolean>() {

         @Override
         public Boolean execute(IMinimalEditableDataObject e) {
            if (e instanceof XAppointmentWeekTemplate) {
               if (w.equals(e)) {
                  return Boolean.TRUE;
               }
            }
            return Boolean.FALSE;
         }
      });

      if (found != null)
         return (XAppointmentWeekTemplate) found;
      else {
         for (XAppointmentWeekTemplate w2 : getAppointmentWeekTemplateList()) {
            if (w.equals(w2)) {
               return w2;
            }
         }
         return w;
      }
   }

   /**
    * Prefers the working copy held in clones. Otherwise it asks the model by id, so the result is
    * the model's instance, not a clone.
    */
   public XAppointment getAppointment(final XAppointment appointment) {
      if (appointment == null)
         return null;

      IMinimalEditableDataObject found = clones.find(new ClosureAR<IMinimalEditableDataObject, Boolean>() {

         @Override
         public Boolean execute(IMinimalEditableDataObject e) {
            if (e instanceof XAppointment) {
               if (appointment.equals(e)) {
                  return Boolean.TRUE;
               }
            }
            return Boolean.FALSE;
         }
      });

      if (found != null)
         return (XAppointment) found;
      else {
         return model.getAppointment(appointment.getId());
      }
   }

   /**
    * Needs an exact match on both times. For 540 and 570, only an appointment running from 540 to
    * 570 is returned, not one that merely overlaps that range.
    */
   public XAppointment getAppointment(XAppointmentDate date, int startTime, int endTime) {
      checkUsable();
      for (XAppointment item : getAppointments(date)) {
         if (item.getStartTime().intValue() == startTime && item.getEndTime().intValue() == endTime)
            return item;
      }
      return null;
   }

   public boolean isAppointmentWithinPeriod(XAppointment appointment,
       XAppointmentPeriod period) {
      checkUsable();
      // Both boundaries are inclusive. With a period from 540 to 600, an appointment from 540 to
      // 600 is within it, while one from 530 to 560 is not.
      if (period.getStartTime().intValue() <= appointment.getStartTime().shortValue()
          && period.getEndTime().intValue() >= appointment.getEndTime().shortValue()) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * A date already held in clones for the current professional wins. Otherwise the model's date
    * is used, or a new default date when the model has none; either way a clone is made and
    * registered, so the caller gets the working copy.
    */
   public XAppointmentDate getAppointmentDate(final LocalDate date) {
      checkUsable();
      if (date == null)
         return null;
      IMinimalEditableDataObject found =
          clones.find(new ClosureAR<IMinimalEditableDataObject, Boolean>() {

             @Override
             public Boolean execute(IMinimalEditableDataObject e) {
                if (e instanceof XAppointmentDate) {
                   XAppointmentDate xdate = (XAppointmentDate) e;
                   if (date.equals(xdate.getDate())
                       && getCurrentProfessional().getId().equals(xdate.getProfessional()))
                      return Boolean.TRUE;
                }
                return Boolean.FALSE;
             }
          });

      if (found != null)
         return (XAppointmentDate) found;

      List<Integer> asList = setProfOrPersonGroup();
      XAppointmentDate appointmentDate =
          getModel().getDate(date, asList.isEmpty() ? null : asList.get(0));

      if (appointmentDate == null) {
         appointmentDate = createAndAddNewDummyXAppointmentDate(date);
      }

      // Cloning puts the date into clones, so a later call for the same day finds it in the first
      // step instead of asking the model again.
      appointmentDate = clone(appointmentDate);
      register(appointmentDate);
      return appointmentDate;
   }


   /**
    * Builds an unsaved date for the current professional with a non-reusable template carrying the
    * default scale and hours and no periods. It is not added to clones here; getAppointmentDate
    * clones it.
    */
   private XAppointmentDate createAndAddNewDummyXAppointmentDate(LocalDate date) {
      XAppointmentDate adate = new XAppointmentDate();
      adate.setNew();
      adate.setDate(date);
      adate.setProfessionnal(getCurrentProfessional().getId());
      adate.setIsDeleted(false);

      XAppointmentDateTemplate atemplate = new XAppointmentDateTemplate();
      atemplate.setScale((short) getDateTemplateDefaultScale());
      atemplate.setStartHour((short) getDateTemplateDefaultStartHour());
      atemplate.setEndHour((short) getDateTemplateDefaultEndHour());
      atemplate.setIsReusable(false);
      // The template's status is forced to neutral after its setters ran, so those setters leave
      // no status of their own behind.
      atemplate.modificationStatus
          .plain_set(ModificationStatus.STATUS_NEUTRAL);
      atemplate.setListenerEnabled(true);
      adate.setDateTemplate(atemplate);
      adate.setListenerEnabled(true);
      // setNew runs first and the status is then forced to neutral, replacing the new status for
      // the date object itself.
      adate.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
      return adate;
   }


   /**
    * Read straight from the model and not cloned, so base dates are not part of what saveAll
    * sends.
    */
   public XBaseAppointmentDate getBaseAppointmentDate(LocalDate date) {
      checkUsable();
      if (date == null)
         return null;

      List<Integer> asList = setProfOrPersonGroup();

      XBaseAppointmentDate base =
          getModel().getBaseDate(date, asList.isEmpty() ? null : asList.get(0));
      return base;
   }

   public boolean isAppointmentDateInCache(LocalDate date) {
      checkUsable();
      return model.isAppointmentDateInCache(date, getCurrentProfessional().getId());
   }

   public boolean isBaseAppointmentDateInCache(LocalDate date) {
      checkUsable();
      return model.isBaseAppointmentDateInCache(date, getCurrentProfessional().getId());
   }


   public Integer getCurrentStartTime() {
      checkUsable();
      return currentStartTime;
   }

   public Integer getCurrentEndTime() {
      checkUsable();
      return currentEndTime;
   }

   public void setCurrentStartTime(Integer time) {
      checkUsable();
      // Times are minutes after midnight. Anything below 0, or at or above 1440 (24 * 60), becomes
      // null: 1440 clears the selection, while 1439 is kept.
      if (time != null && (time < 0 || time >= 24 * 60))
         time = null;

      if (currentStartTime != time) {
         currentStartTime = time;
         proxy.currentStartTimeChanged();
      }
   }

   public void setCurrentEndTime(Integer time) {
      checkUsable();

      if (time != null && (time < 0 || time >= 24 * 60))
         time = null;

      if (currentEndTime != time) {
         currentEndTime = time;
         proxy.currentEndTimeChanged();
      }
   }

   public XAppointmentPeriod getCurrentPeriod() {
      checkUsable();
      return currentPeriod;
   }

   /**
    * Only the selected period has its listener enabled. The previous period is switched off before
    * the new one is switched on, and listeners hear of a change only when the reference differs.
    */
   public void setCurrentPeriod(XAppointmentPeriod period) {
      checkUsable();
      if (currentPeriod != period) {
         if (currentPeriod != null)
            currentPeriod.setListenerEnabled(false);
         currentPeriod = period;
         if (currentPeriod != null)
            currentPeriod.setListenerEnabled(true);
         proxy.currentPeriodChanged();
      }
   }

   public IAppointment getCurrentAppointment() {
      checkUsable();
      return currentAppointment;
   }

   public XReservedAppointment getCurrentReservedAppointment() {
      checkUsable();
      return currentReservedAppointment;
   }

   /**
    * The old working copy is no longer listened to and leaves clones if it has no unsaved edits.
    * The argument is replaced by its working copy, so currentAppointment is a clone; null clears
    * the selection.
    */
   public void setCurrentAppointment(XAppointment appointment) {
      checkUsable();
      if (currentAppointment != appointment) {
         Log.logOperation("setCurrentAppointment", String.valueOf(appointment));

         unregister(currentAppointment);
         removeNonDirtyFromClones(currentAppointment);
         currentAppointment = clone(appointment);
         register(currentAppointment);
         proxy.currentAppointmentChanged(currentAppointment);
      }
   }

   /**
    * checkUsable is skipped when clearing, so null can be set on an unusable controller. No event
    * is sent for this change.
    */
   public void setCurrentReservedAppointment(XReservedAppointment appointment) {
      if (appointment != null)
         checkUsable();

      if (currentReservedAppointment != appointment)
         currentReservedAppointment = appointment;
   }

   /**
    * Cache usage moves only when the new list is non-empty; an empty or null list just clears the
    * held dates. The elements are copied into currentCalendarDates, though
    * moveAppointmentDateCursor sorts the argument list in place first.
    */
   public void setCurrentCalendarDates(List<LocalDate> dates) {
      checkUsable();
      if (!currentCalendarDates.equals(dates)) {
         if (dates != null && dates.size() > 0)
            moveAppointmentDateCursor(currentCalendarDates, dates);
         currentCalendarDates.clear();
         if (dates != null)
            currentCalendarDates.addAll(dates);
         proxy.currentCalendarDatesChanged();
      }
   }

   /**
    * In week mode, the dates from day 1 to day 7 of the given date's week are shown; otherwise
    * just the date itself. The focus date and its date template are updated afterwards and
    * listeners told of both.
    */
   public void setCurrentCalendarDates(LocalDate dateInTheWeek) {
      Log.logOperation("Controller.setCurrentCalendarDates", dateInTheWeek);
      checkUsable();
      if (dateInTheWeek == null)
         setCurrentCalendarDates(Collections.EMPTY_LIST);
      else if (moveAppointmentDateWeek)
         setCurrentCalendarDates(getDatesInTheWeek(dateInTheWeek));
      else
         setCurrentCalendarDates(Arrays.asList(dateInTheWeek));


      if (currentCalendarDate != dateInTheWeek)
         currentCalendarDate = dateInTheWeek;

      proxy.currentCalendarDateChanged();
      if (currentCalendarDate == null)
         currentDateTemplate = null;
      else {
         // getAppointmentDate builds a default date when none exists, so a day with no saved
         // schedule still yields a template to show.
         XAppointmentDate date = getAppointmentDate(currentCalendarDate);
         currentDateTemplate = date.getDateTemplate();
      }
      proxy.currentDateTemplateChanged();
   }

   private static List<LocalDate> getDatesInTheWeek(LocalDate date) {
      return LocalDate.generateList(date.withDayOfWeek(1),
          date.withDayOfWeek(7));
   }

   public LocalDate getCurrentCalendarDate() {
      checkUsable();
      return currentCalendarDate;
   }

   public List<LocalDate> getCurrentCalendarDates() {
      checkUsable();
      return currentCalendarDates;
   }

   public void setCurrentProfessional(Integer professional) {
      setCurrentProfessional(objectResolver.getProfessionnal(professional));
   }

   /**
    * Releases the old professional's shown dates first. When clearing to null, the selections are
    * reset while the old professional is still set, because those setters call checkUsable and
    * would throw once the field is null.
    */
   public void setCurrentProfessional(XBaseProfessionnal professional) {
      if (!MiscUtil.areObjectsEquals(professional, currentProfessional)) {
         Log.logOperation("Controller.setCurrentProfessional", professional);

         if (currentProfessional != null) {
            getModel().markAsUnusing(currentProfessional,
                getCurrentCalendarDates());
            if (professional == null) {
               setCurrents(null, null, null);
               setCurrentAppointment(null);
               setCurrentEndTime(null);
               setCurrentStartTime(null);
            }
         }

         currentProfessional = professional;

         // For a new professional the cursor range is kept but reloaded for the new id. The shown
         // dates are claimed by passing the same list as both old and new.
         if (currentProfessional != null) {

            proxy.usableStateChanged(isUsable());

            // Update the base appointment dates for new professional
            if (cursorStartDate != null && cursorEndDate != null)
               moveBaseAppointmentDateCursor(cursorStartDate, cursorEndDate);

            // Update dates for new professional
            moveAppointmentDateCursor(currentCalendarDates, currentCalendarDates);

            // The previous professional's selections are dropped only after the new one is set, so
            // checkUsable passes inside these setters.
            setCurrents(null, null, null);
            setCurrentAppointment(null);
            setCurrentEndTime(null);
            setCurrentStartTime(null);
         } else {
            proxy.usableStateChanged(isUsable());
         }
         if (currentProfessional != null)
            Application.get().getGlobalInstances().getNotificationSystem()
                .addProfIdForApptNotification(currentProfessional.getId());

         proxy.currentProfessionalChanged();
      }
   }

   public XBaseProfessionnal getCurrentProfessional() {
      return currentProfessional;
   }

   public XAppointmentDateTemplate getCurrentDateTemplate() {
      checkUsable();
      return currentDateTemplate;
   }

   public XAppointmentWeekTemplate getCurrentWeekTemplate() {
      checkUsable();
      return currentWeekTemplate;
   }


   /**
    * If clone is true, the current date template becomes the clone of the given
    * template held in the clones; otherwise the given template is used as is.
    *
    * @param dateTemplate
    * @param clone
    */
   public void setCurrentDateTemplate(XAppointmentDateTemplate dateTemplate, boolean clone) {
      // The clone flag picks between the working copy from clone and the exact instance given. The
      // instance given is used by callers that place a freshly made template into a week template.
      checkUsable();
      if (currentDateTemplate != dateTemplate) {
         // The outgoing template leaves clones only if it is unchanged, so unsaved edits to it are
         // still sent by the next saveAll.
         removeNonDirtyFromClones(currentDateTemplate);
         unregister(currentDateTemplate);
         if (clone)
            currentDateTemplate = clone(dateTemplate);
         else
            currentDateTemplate = dateTemplate;
         register(currentDateTemplate);

         proxy.currentDateTemplateChanged();
      }
   }

   /**
    * Works on a clone of the given week template, with the same release rules as for date
    * templates; null clears the selection.
    */
   private void setCurrentWeekTemplate(XAppointmentWeekTemplate weekTemplate) {
      checkUsable();
      if (currentWeekTemplate != weekTemplate) {
         removeNonDirtyFromClones(currentWeekTemplate);
         unregister(currentWeekTemplate);
         currentWeekTemplate = clone(weekTemplate);
         register(currentWeekTemplate);
         proxy.currentWeekTemplateChanged();
      }
   }

   /**
    * Order matters: the week template is set first. The date template is cloned only when no week
    * template is given; otherwise the given instance is kept as is. The period is then taken as
    * passed.
    */
   public void setCurrents(XAppointmentWeekTemplate weekTemplate,
       XAppointmentDateTemplate dateTemplate, XAppointmentPeriod period) {

      String[] parameters = new String[] { "weekTemplate", "dateTemplate", "period" };
      Log.log(logger, "Controller.setCurrents", parameters, new Object[] { weekTemplate, dateTemplate, period });

      checkUsable();
      setCurrentWeekTemplate(weekTemplate);
      boolean clone = (weekTemplate == null);
      setCurrentDateTemplate(dateTemplate, clone);
      setCurrentPeriod(period);
   }

   /**
    * Resets every selection, including the professional and the cursors, and sends one event per
    * field. It leaves clones and cache usage alone, and afterwards the controller is unusable
    * until a professional is set.
    */
   public void clearCurrents() {
      checkUsable();
      currentAppointment = null;
      currentCalendarDate = null;
      currentCalendarDates.clear();
      currentDateTemplate = null;
      currentEndTime = null;
      currentStartTime = null;
      currentProfessional = null;
      currentWeekTemplate = null;
      currentPeriod = null;
      cursorEndDate = null;
      cursorStartDate = null;
      proxy.currentAppointmentChanged(null);
      proxy.currentCalendarDatesChanged();
      proxy.currentCalendarDateChanged();
      proxy.currentEndTimeChanged();
      proxy.currentStartTimeChanged();
      proxy.currentProfessionalChanged();
      proxy.currentDateTemplateChanged();
      proxy.currentPeriodChanged();
      proxy.currentWeekTemplateChanged();
   }


   /**
    * The period must belong to the current date template. It is only marked deleted and nothing is
    * saved here; if it was selected, the selection is cleared.
    */
   public void deletePeriod(XAppointmentPeriod period) {
      Log.logOperation("Controller.deletePeriod", period);
      checkUsable();

      if (period == null)
         throw new IllegalArgumentException("period cant be null");
      if (currentDateTemplate == null)
         throw new IllegalStateException("current date template is null");
      if (currentDateTemplate.getPeriods().indexOf(period) == -1)
         throw new IllegalStateException("period is not in current date template");

      period.setDeleted();
      if (period == currentPeriod) {
         setCurrentPeriod(null);
      }
   }

   /**
    * Needs a current date template holding the period and a current date. The cache for that date
    * is loaded for the current professional before the appointments are read.
    */
   public void closePeriod(XAppointmentPeriod period) {
      Log.logOperation("Controller.closePeriod", period);
      checkUsable();

      if (period == null)
         throw new IllegalArgumentException("period cant be null");
      if (currentDateTemplate == null)
         throw new IllegalStateException("current date template is null");
      if (currentDateTemplate.getPeriods().indexOf(period) == -1)
         throw new IllegalStateException("period is not in current date template");
      if (currentCalendarDate == null)
         throw new IllegalStateException("period is not in a appointment date templte");



      List<Integer> asList = setProfOrPersonGroup();
      getModel().checkCacheForAppointmentDates(currentCalendarDate,
          asList.isEmpty() ? null : asList.get(0));


      period.setIsClosed(true);

      XAppointmentDate xdate = getAppointmentDate(currentCalendarDate);
      // The period's range uses open notation and each appointment's range closed notation. One
      // range object is reused for all appointments by rewriting its bounds on each pass.
      IntegerRange periodRange =
          new IntegerRange(period.getStartTime(), period.getEndTime(), RangeNotation.OPEN);
      IntegerRange appointmentRange = new IntegerRange(null, null, RangeNotation.CLOSED);
      for (IAppointment appointment : getAppointments(xdate)) {
         XAppointment xappointment = (XAppointment) appointment;
         appointmentRange.start = xappointment.getStartTime().intValue();
         appointmentRange.end = xappointment.getEndTime().intValue();

         if (periodRange.intersect(appointmentRange)) {
            // Overlapping appointments not already marked TO_MOVE get a working copy with that
            // status. That copy is sent by the save below.
            if (appointment.getStatus() != XAppointmentStatus.TO_MOVE) {
               XAppointment c = clone(xappointment);
               c.setStatus(XAppointmentStatus.TO_MOVE);
            }
         }
      }

      // One save covers the whole container. A refused save rolls back every dirty copy with
      // cancelAll.
      IStatus status = saveAll();

      if (!status.isOkToProceed())
         cancelAll();
   }

   /**
    * Saves at once, unlike setTimes and setEndTime, and rolls back on a refused save.
    */
   public synchronized void setPatientStatus(XAppointment appointment, XPatientStatus status) {
      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");
      appointment = clone(appointment);
      appointment.setPatientStatus(status);

      IStatus status2 = saveAll();

      if (!status2.isOkToProceed())
         cancelAll();
   }


   /**
    * Changes only the working copy and does not save; the edit stays pending in clones until
    * saveAll. Appointments the resolver does not allow are left unchanged, with no error.
    */
   public void setTimes(XAppointment appointment, int start, int end) {

      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");

      if (canSeeAndModifyAppointment(appointment)) {

         appointment = clone(appointment);

         // Listener handling for the copy is switched off while both times change and switched
         // back on afterwards.
         ObjectListenerManager.disable(appointment);
         appointment.setStartTime((short) start);
         appointment.setEndTime((short) end);
         ObjectListenerManager.enable(appointment, true);
      }

   }

   /**
    * Like setTimes, but changes only the end and does not switch listeners off; nothing is saved
    * here.
    */
   public void setEndTime(XAppointment appointment, int t) {
      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");
      if (canSeeAndModifyAppointment(appointment)) {
         appointment = clone(appointment);
         appointment.setEndTime((short) t);
      }
   }


   /**
    * Saves at once for allowed appointments; a refused save triggers cancelAll.
    */
   public void setAppointmentStatus(XAppointment appointment, XAppointmentStatus state) {
      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");

      if (canSeeAndModifyAppointment(appointment)) {
         appointment = clone(appointment);
         appointment.setStatus(state);

         IStatus status = saveAll();
         if (!status.isOkToProceed())
            cancelAll();
      }
   }

   public void addAppointmentNote(XAppointment appointment, String note) {
      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");

      appointment = clone(appointment);
      // A non-blank existing note gets the new text on a new line: "A" plus "B" becomes "A\nB". A
      // blank or null note is simply replaced.
      if (StringUtils.isNotBlank(appointment.getNote()))
         appointment.setNote(appointment.getNote() + "\n" + note);
      else
         appointment.setNote(note);

      IStatus status = saveAll();
      if (!status.isOkToProceed())
         cancelAll();
   }

   /**
    * Overwrites the note on the working copy and saves at once.
    */
   public void replaceAppointmentNote(XAppointment appointment, String note) {
      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");

      appointment = clone(appointment);
      appointment.setNote(note);

      IStatus status = saveAll();
      if (!status.isOkToProceed())
         cancelAll();
   }

   /**
    * Clears the deleted flag on a working copy of an allowed appointment and saves at once.
    */
   public void undeleteAppointment(XAppointment appointment) {
      Log.logOperation("Controller.undeleteAppointment", appointment);
      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");

      if (canSeeAndModifyAppointment(appointment)) {
         appointment = clone(appointment);
         appointment.setIsDeleted(false);

         IStatus status = saveAll();
         if (!status.isOkToProceed())
            cancelAll();
      }
   }

   public void deleteAppointment(XAppointment appointment) {
      Log.logOperation("Controller.deleteAppointment", appointment);
      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");

      // With more than one professional, the user chooses. Answer 0 deletes the appointment for
      // everyone, 1 removes only the current professional and clears the main professional if it
      // was this one, and 2 cancels. A single-professional appointment is deleted without asking.
      if (canSeeAndModifyAppointment(appointment)) {
         if (appointment.getIdProfessionals().size() > 1) {
            int r =
                helper.warning(
                    Messages.getString(
                        "RENDEZ-VOUS.AVERTISSEMENT_SUPPRESSION_MULTI_PROF"),
                    new String[] {
                        Messages.getString(
                            "RENDEZ-VOUS.SUPPRIMER_LE_RENDEZ_VOUS"),
                        Messages.getString("RENDEZ-VOUS.DESASSOCIER_X_DU_RENDEZ_VOUS",
                            StringUtils.capitalize(getCurrentProfessional().getName())),
                        Messages.getString("ANNULER") },
                    2);
            if (r == 0) {
               appointment = clone(appointment);
               appointment.setIsDeleted(true);
               IStatus status = saveAll();
               if (!status.isOkToProceed())
                  cancelAll();
            } else if (r == 1) {
               appointment = clone(appointment);
               Integer currentProfId = getCurrentProfessional().getId();
               appointment.getIdProfessionals().remove(currentProfId);
               if (currentProfId.equals(appointment.getIdProfessional()))
                  appointment.setIdProfessional(null);
               IStatus status = saveAll();
               if (!status.isOkToProceed())
                  cancelAll();
            } else if (r == 2)
               return;
         } else {
            appointment = clone(appointment);
            appointment.setIsDeleted(true);
            IStatus status = saveAll();
            if (!status.isOkToProceed())
               cancelAll();
         }
      }
   }

   /**
    * Move that asks the user when a multi-professional appointment goes to a new professional.
    */
   private void moveAppointmentToDate(XAppointment pappointment, XAppointmentDate xdate,
       Integer newStartTime) {
      moveAppointmentToDate(pappointment, xdate, newStartTime, false);
   }

   /**
    * Returns without saving when the appointment is not allowed, when no start time is given
    * (logged), or when nothing would change: same date, target professional already listed and
    * same start time.
    */
   private void moveAppointmentToDate(XAppointment pappointment, XAppointmentDate xdate,
       Integer newStartTime, boolean forceDontClearProf) {

      checkUsable();
      if (pappointment == null)
         throw new NullPointerException("appointment");
      if (xdate == null)
         throw new NullPointerException("date");

      if (!canSeeAndModifyAppointment(pappointment))
         return;

      if (newStartTime == null) {
         logSevere("Try to move an appointment with no newStartTime: " + pappointment);
         return;
      }


      XAppointment appointment = clone(pappointment);

      if (appointment.getDate().equals(xdate.getDate())
          && appointment.getIdProfessionals().contains(xdate.getProfessional())
          && MiscUtil.areObjectsEquals(appointment.getStartTime(), newStartTime))
         return;

      // Unless forced, the professional list is replaced by the target professional alone.
      boolean clearAllProf = true & !forceDontClearProf;
      boolean skipProfAddition = false;
      // For an appointment with several professionals moving to a new one, the user chooses: 0
      // adds the target to the list, 1 keeps only the target, 2 cancels.
      if (!forceDontClearProf && appointment.getIdProfessionals().size() > 1
              && !appointment.getIdProfessionals().contains(xdate.getProfessional())) {
         int r =
             helper.warning(Messages.getString(
                 "RENDEZ-VOUS.AVERTISSEMENT_DEPLACEMENT_MULTI_PROF_VERS_NOUVEAU_PROF"),
                 new String[] { Messages.getString("RENDEZ-VOUS.ADD_TO_PROFS"),
                     Messages
                         .getString("RENDEZ-VOUS.ONLY_THIS_PROF"),
                     Messages.getString("CANCEL") },
                 2);
         if (r == 2)
            return;
         else if (r == 1)
            clearAllProf = true;
         else
            clearAllProf = false;
      } else if (appointment.getIdProfessionals().size() > 1
          && appointment.getIdProfessionals().contains(xdate.getProfessional())) {
         clearAllProf = false;
         skipProfAddition = true;
      }

      try {
         ObjectListenerManager.disable(appointment);
         appointment.setDate(xdate.getDate());
         appointment.setIdAppointmentDate(xdate.getId());

         if (clearAllProf)
            appointment.getIdProfessionals().clear();
         appointment.setIdProfessional(xdate.getProfessional());
         if (!skipProfAddition)
            appointment.getIdProfessionals().add(xdate.getProfessional());

         if (newStartTime != null) {
            // Duration is kept: an appointment from 540 to 570 moved to start 600 runs from 600 to
            // 630.
            int len = appointment.getEndTime() - appointment.getStartTime();
            appointment.setStartTime(newStartTime.shortValue());
            appointment.setEndTime((short) (newStartTime + len));
         }
         ObjectListenerManager.enable(appointment, true);
         // The saved appointment that saveAll2 returns becomes the selection; when saveAll2
         // returns null, the selection stays as it was.
         XAppointment appointment2 = saveAll2();
         if (appointment2 != null)
            setCurrentAppointment(appointment2);
      } catch (Exception e) {
         // Errors are logged and not rethrown, so callers such as paste get no failure signal.
         logSevere("Failed to move " + appointment + " to date " + xdate + " at startTime "
             + newStartTime, e);
      }
   }

   /**
    * Copy counterpart of moveAppointmentToDate, with the same permission and start-time checks.
    */
   private void copyAppointmentToDate(XAppointment appointment, XAppointmentDate xdate,
       Integer newStartTime) {

      checkUsable();
      if (appointment == null)
         throw new NullPointerException("appointment");
      if (xdate == null)
         throw new NullPointerException("date");

      if (!canSeeAndModifyAppointment(appointment))
         return;

      if (newStartTime == null) {
         logSevere("Try to copy an appointment with no newStartTime: " + appointment);
         return;
      }

      // Pasting a single-professional appointment onto another professional at the same date and
      // start time asks whether to move it instead. Answer 0 moves it; any other answer goes on to
      // copy.
      if (appointment.getIdProfessionals().size() == 1
          && !appointment.getIdProfessionals().contains(xdate.getProfessional())
          && appointment.getDate().equals(xdate.getDate())
          && MiscUtil.areObjectsEquals(appointment.getStartTime(), newStartTime)) {

         int r =
             helper.warning(Messages.getString(
                 "RENDEZ-VOUS.AVERTISSEMENT_DEPLACEMENT_UNI_PROF_VERS_NOUVEAU_PROF"),
                 IUserInteractionHelper.YES_NO, 1);
         if (r == 0) {
            moveAppointmentToDate(appointment, xdate, newStartTime, false);
            return;
         }
      }


      // A fresh copy is tagged and added to clones. Its id and version are cleared and it is set
      // new, so it is saved as a separate appointment, and its visit state is reset.
      XAppointment copy = appointment.clone();
      copy.setTag();
      copy.setListenerEnabled(false);
      copy = addToClones(copy);
      try {
         copy.setId(null);
         copy.setVersion(null);
         if (newStartTime != null) {
            int len = copy.getEndTime() - copy.getStartTime();
            copy.setStartTime(newStartTime.shortValue());
            copy.setEndTime((short) (newStartTime + len));
         }
         copy.setDate(xdate.getDate());
         copy.setIdAppointmentDate(xdate.getId());
         // The professional list is kept when it already includes the target; otherwise it is
         // reduced to the target alone.
         if (!copy.getIdProfessionals().contains(xdate.getProfessional())) {
            copy.getIdProfessionals().clear();
            copy.getIdProfessionals().add(xdate.getProfessional());
         }
         copy.setIdProfessional(xdate.getProfessional());
         copy.setSeenTime(null);
         copy.setArrivedTime(null);
         copy.setPatientStatus(XPatientStatus.NONE);
         copy.setStatus(XAppointmentStatus.NORMAL);
         // Set neutral, then new, so the final status is new whatever the setters before it left.
         copy.setNeutral();
         copy.setNew();


         XAppointment a = saveAll2();
         setCurrentAppointment(a);
      } catch (Exception e) {
         logSevere("Failed to copy " + appointment + " to date " + xdate + " at startTime "
             + newStartTime, e);
      }
   }


   /**
    * 
    * @param recall
    * @return boolean array when pasted and saved
    *       [0] indicates when the appointment is pasted
    *       [1] indicates when the recall is updated
    */
   public boolean[] pasteRecall(XPatientRecall recall) {

      // Both flags start false and stay false on every early return or failure.
      boolean[] result = new boolean[2];
      checkUsable();
      XAppointmentDate date = getAppointmentDate(currentCalendarDate);
      Integer startTime = currentStartTime;
      Integer endTime = currentEndTime;
      if (date == null)
         throw new NullPointerException("date");

      if (startTime == null) {
         logSevere("Try to copy a recall with no startTime: " + recall);
         return result;
      }

      if (endTime == null) {
         logSevere("Try to copy a recall with no endTime: " + recall);
         return result;
      }

      // The period covering the selected range supplies the site and the default length. With
      // length 20 and start 600 the appointment ends at 620; without a period it ends at the
      // selected end time.
      XAppointmentPeriod period = date.getDateTemplate().getPeriod(startTime, endTime);

      XSite site = null;
      Integer length = null;
      if (period != null) {
         site = objectResolver.getSite(period.getIdSite());
         length = period.getDefaultLength();
      }
      // Falls back to the context site when there is no period or its site does not resolve.
      if (site == null)
         site = objectResolver.getContextSite();

      XAppointment app = new XAppointment();
      app.setTag();
      app.setListenerEnabled(false);
      app = addToClones(app);
      app.setId(null);
      app.setVersion(null);
      app.setIdProfessional(date.getProfessional());
      app.getIdProfessionals().add(date.getProfessional());
      app.setSite(site.getId());
      app.getPatients().add((XPatient) recall.getPatient());
      app.setStartTime(startTime.shortValue());
      app.setEndTime(length == null ? endTime.shortValue()
          : (short) (startTime + length));
      app.setTypeAppointment(getDEFAULT_APPOINTMENT_TYPE().getId());
      app.setNote(recall.getReason());
      app.setDate(date.getDate());
      app.setNeutral();
      app.setNew();

      // The recall is marked as given and saved on its own only after the appointment was saved;
      // result[1] reports that second save.
      try {
         XAppointment a = saveAll2();

         if (a != null) {
            setCurrentAppointment(a);
            result[0] = true;

            recall.setStatus(XStatus.APPOINTMENT_GIVEN);
            result[1] = saveRecall(recall);
         }
      } catch (Exception e) {
         logSevere("Failed to copy recall to appointment " + app + " to date "
             + date + " at startTime " + startTime + " to " + endTime, e);
      }
      return result;
   }

   /**
    * Saves the recall synchronously. A refused status or any exception is logged and reported as
    * false instead of being thrown.
    */
   private boolean saveRecall(XPatientRecall recall) {
      try {
         ReturnObject returnObject = AppointmentAccessorClient.getInstance()
             .saveSync(recall.hashCode(),
                 Application.get().getGlobalInstances().getSession(), recall, false);
         if (returnObject.getStatus().isOkToProceed()) {
            return true;
         } else {
            throw new Exception("Couldn't save Patient Recall "
                + recall);
         }

      } catch (Exception e) {
         logSevere("", e);
         return false;
      }
   }


   /**
    * Needs a usable controller, a held copy or cut appointment that is not deleted, and a selected
    * date and time range that canHaveAppointment allows. The last step checks the copy first, then
    * the cut, and requires the deleted flag to be explicitly false, so a null flag blocks pasting.
    */
   public boolean canPaste() {
      if (!isUsable())
         return false;

      IAppointment copyTemp = model.getCopyTemp();
      IAppointment cutTemp = model.getCutTemp();

      if (copyTemp == null && cutTemp == null)
         return false;
      if (!(copyTemp instanceof XAppointment || cutTemp instanceof XAppointment))
         return false;

      if (copyTemp instanceof XAppointment && Boolean.TRUE.equals(((XAppointment) copyTemp).getIsDeleted()))
         return false;
      if (cutTemp instanceof XAppointment && Boolean.TRUE.equals(((XAppointment) cutTemp).getIsDeleted()))
         return false;

      if (getCurrentCalendarDate() == null || getCurrentStartTime() == null
          || getCurrentEndTime() == null
          || !canHaveAppointment(getCurrentCalendarDate(),
             getCurrentStartTime(), getCurrentEndTime()))
         return false;
      if (model.getCopyTemp() != null)
         return Boolean.FALSE.equals(((XAppointment)model.getCopyTemp()).getIsDeleted());
      else if (model.getCutTemp() != null)
         return Boolean.FALSE.equals(((XAppointment)model.getCutTemp()).getIsDeleted());
      else
         return false;
   }

   public void cancelCopyOrCut() {
      Log.logOperation("appointment.cancelCopyOrCut");
      model.setCutTemp(null);
      model.setCopyTemp(null);
   }

   /**
    * Cut and copy exclude each other: setting one clears the other. Appointments the resolver does
    * not allow are ignored; other IAppointment kinds are stored without that check.
    */
   public void cut(IAppointment object) {
      Log.logOperation("appointment.cut", object);
      checkUsable();
      if (object instanceof XAppointment) {
         if (!canSeeAndModifyAppointment((XAppointment) object))
            return;
      }

      model.setCopyTemp(null);
      model.setCutTemp(object);

   }

   public void copy(IAppointment object) {

      Log.logOperation("appointment.copy", object);
      checkUsable();
      if (object instanceof XAppointment) {
         if (!canSeeAndModifyAppointment((XAppointment) object))
            return;
      }

      model.setCopyTemp(object);
      model.setCutTemp(null);
   }

   /**
    * Move an appointment to the given appointment date, keeping its times.
    *
    * @param pappointment
    * @param xdate
    */
   public void moveApppointmentToApppointmentDate(XAppointment pappointment,
       XAppointmentDate xdate) {
      // Unlike moveAppointmentToDate, times are kept and the selection is not changed. A
      // single-professional appointment ends up with only the target professional.
      if (pappointment == null)
         throw new NullPointerException("appointment");
      if (xdate == null)
         throw new NullPointerException("date");

      if (!canSeeAndModifyAppointment(pappointment))
         return;

      XAppointment appointment = clone(pappointment);

      if (appointment.getDate().equals(xdate.getDate())
          && (appointment.getIdProfessionals().contains(xdate.getProfessional())))
         return;

      boolean clearAllProf = false;
      boolean skipProfAddition = false;
      if (appointment.getIdProfessionals().size() > 1
          && !appointment.getIdProfessionals().contains(xdate.getProfessional())) {
         int r =
             helper.warning(Messages.getString(
                 "RENDEZ-VOUS.AVERTISSEMENT_DEPLACEMENT_MULTI_PROF_VERS_NOUVEAU_PROF"),
                 new String[] { Messages.getString("RENDEZ-VOUS.ADD_TO_PROFS"),
                     Messages
                         .getString("RENDEZ-VOUS.ONLY_THIS_PROF"),
                     Messages.getString("CANCEL") },
                 2);
         if (r == 2)
            return;
         else if (r == 1)
            clearAllProf = true;
         else
            clearAllProf = false;
      } else if (appointment.getIdProfessionals().size() > 1
          && appointment.getIdProfessionals().contains(xdate.getProfessional())) {
         clearAllProf = false;
         skipProfAddition = true;
      } else {
         // Single-professional case: the list is rebuilt with just the target professional.
         clearAllProf = true;
         skipProfAddition = false;
      }

      try {
         ObjectListenerManager.disable(appointment);
         appointment.setDate(xdate.getDate());
         appointment.setIdAppointmentDate(xdate.getId());
         if (clearAllProf)
            appointment.getIdProfessionals().clear();
         appointment.setIdProfessional(xdate.getProfessional());
         if (!skipProfAddition)
            appointment.getIdProfessionals().add(xdate.getProfessional());
         ObjectListenerManager.enable(appointment, true);

         saveAll2();
      } catch (Exception e) {
         logSevere("Failed to move " + appointment + " to date " + xdate, e);
      }
   }

   /**
    * A cut is used up: the cut slot is cleared before the move, and afterwards the pasted
    * appointment is held as a copy, so a second paste duplicates it instead of moving it again.
    * Nothing is pasted without a current date.
    */
   public void paste(IUserInteractionHelper helper) {
      checkUsable();

      boolean isCut = (model.getCutTemp() != null);
      IAppointment object = isCut ? model.getCutTemp() : model.getCopyTemp();

      Log.logOperation("appointment.paste", isCut ? "cut" : "copy", object);
      if (isCut)
         model.setCutTemp(null);

      if (object instanceof XAppointment) {

         XAppointment appointment = (XAppointment) object;
         XAppointmentDate date = getAppointmentDate(currentCalendarDate);
         if (date != null) {
            if (isCut) {
               moveAppointmentToDate(appointment, date, currentStartTime);
               model.setCopyTemp(appointment);
               model.setCutTemp(null);
            } else {
               copyAppointmentToDate(appointment, date, currentStartTime);
               model.setCopyTemp(appointment);
               model.setCutTemp(null);
            }
         }
      }
   }


   public boolean canSeeAndModifyAppointment(IAppointment appointment) {
      return objectResolver.canSeeAndModifyAppointment(appointment);
   }

   /**
    * Returns null without a current date or start time, for a length of 0 or less, or when
    * canHaveAppointment refuses. The end is start plus length: start 540 with length 30 ends at
    * 570.
    */
   public XAppointment createNewAppointment(int length) {
      checkUsable();
      if (currentCalendarDate == null || currentStartTime == null)
         return null;
      if (length <= 0)
         return null;

      LocalDate date = currentCalendarDate;
      int startTime = currentStartTime;
      int endTime = startTime + length;

      if (!canHaveAppointment(date, startTime, endTime))
         return null;

      Log.logOperation("Controller.createNewAppointment", "date", date,
          "starttime", startTime, "endTime", endTime);

      XAppointmentDate xdate = getAppointmentDate(date);
      // The period covering the new range supplies the site and the service; with no period the
      // context site is used and the service stays null.
      XAppointmentPeriod period = xdate.getDateTemplate().getPeriod(startTime, endTime);

      XSite site = null;
      if (period != null)
         site = objectResolver.getSite(period.getIdSite());
      if (site == null)
         site = objectResolver.getContextSite();


      Application.get().getGlobalInstances().getSession().getClientPreferences();

      XAppointment appointment = new XAppointment();
      appointment.setTag();
      appointment.setId(null);
      appointment.setListenerEnabled(false);

      appointment.setNew();
      appointment.setStartTime((short) startTime);
      appointment.setEndTime((short) endTime);
      appointment.setDate(xdate.getDate());
      appointment.setIdAppointmentDate(xdate.getId());
      appointment.setIdProfessional(xdate.getProfessional());
      appointment.getIdProfessionals().add(xdate.getProfessional());
      appointment.setSite(site.getId());
      appointment.setIdService(period == null ? null : period.getAppointmentPeriodType());
      // Starts with one empty patient. Below, that patient gets a work-site entry at the chosen
      // site, and both are marked new.
      appointment.getPatients().add(new XPatient());
      Integer apptTypeId = getDEFAULT_APPOINTMENT_TYPE().getId();
      // When the resolver's default type has no id, the plugin's types are scanned. The last one
      // flagged as default wins, because the loop does not stop at the first.
      if (apptTypeId == null)
         for (XAppointmentType x : AppointmentPlugin.getDefault().getAppointmentTypes())
            if (Boolean.TRUE.equals(x.getIsDefault()))
               apptTypeId = x.getId();
      appointment.setTypeAppointment(apptTypeId);


      // we must setup a patientSite ..
      XPersonSite ps = new XPersonSite();
      ps.setIdSite(site.getId());
      ps.setAddedAs(SiteAddedAs.WORK_SITE);
      ps.setNew();
      appointment.getPatient().getLstSites().add(ps);
      appointment.getPatient().modificationStatus.plain_set(ModificationStatus.STATUS_NEW);

      appointment.setNeutral();
      appointment.setNew();
      // The appointment joins clones and becomes the selection. setCurrentAppointment finds it
      // already there and keeps this same instance.
      appointment = addToClones(appointment);
      setCurrentAppointment(appointment);

      // save a reserved appointment


      XObjectContainer2 container = new XObjectContainer2();
      // The reservation goes into its own container, not clones, so saving it does not save the
      // appointment. It expires five minutes out: now plus 300000 ms, also recorded as 300
      // seconds.
      XReservedAppointment xr = new XReservedAppointment();
      xr.date = xdate.getDate();
      xr.idProfessional = xdate.getProfessional();
      xr.endTime = appointment.getEndTime();
      xr.startTime = appointment.getStartTime();

      xr.idClient = Application.get().getGlobalInstances().getSession().getClient().getId();
      xr.idSite = appointment.getSite();

      xr.timeOfExpiration =
          System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
      xr.numberOfSecToExpire = (int) TimeUnit.MINUTES.toSeconds(5);

      container.add(xr);

      saveReservation(container);

      // Signals the date as modified so views showing it pick up the new appointment.
      ObjectListenerManager.fireObjectModified(xdate);

      return appointment;
   }

   /**
    * Every period overlapping the range must be open and of a type that allows appointments, and a
    * null flag counts as not allowed. A range with no periods is allowed.
    */
   private boolean canHaveAppointment(LocalDate date, int startTime, int endTime) {
      XAppointmentDate d = getAppointmentDate(date);
      List<XAppointmentPeriod> periods =
          d.getDateTemplate().getPeriods(startTime, endTime);

      for (XAppointmentPeriod period : periods) {
         if (period.isClosed())
            return false;
         Boolean value =
             objectResolver.getPeriodType(period.getAppointmentPeriodType())
                 .getCanHaveAppointment();
         if (!Boolean.TRUE.equals(value))
            return false;
      }
      return true;
   }

   /**
    * Create a new period inside the appointment date template if none is
    * trying to be in this period
    *
    * @param dateTemplate
    * @param startTime
    * @param endTime
    * @return the new period, or null if none was created
    */
   public XAppointmentPeriod createNewPeriod(XAppointmentDateTemplate dateTemplate,
       int startTime, int endTime) {

      // The new period covers one scale step from startTime, not up to endTime. With scale 15 and
      // start 540 it runs to 555, and it is made only when 555 fits within the end hour times 60
      // (1080 for hour 18) and no period already covers 540 to 555.
      Log.logOperation("Controller.createNewPeriod", "dateTemplate", dateTemplate,
          "startTime", startTime, "endTime", endTime);

      checkUsable();
      XAppointmentPeriod period = null;
      int endTime2 = dateTemplate.getScale().shortValue() + startTime;
      if (endTime2 <= dateTemplate.getEndHour() * 60) {
         int defaultLength = dateTemplate.getScale().shortValue();
         final XAppointmentPeriod existingPeriod = dateTemplate.getPeriod(startTime,
             endTime2);
         if (existingPeriod == null) {
            period = new XAppointmentPeriod();
            ObjectListenerManager.disable(period);
            period.setNew();
            // endTime only caps the default appointment length: with scale 15 and a 10-minute
            // selection, the default length is 10.
            if (defaultLength > endTime - startTime)
               period.setDefaultLength(endTime - startTime);
            else
               period.setDefaultLength(defaultLength);

            period.setAppointmentPeriodType(getDEFAULT_APPOINTMENT_PERIOD_TYPE()
                .getId());
            period.setStartTime(startTime);
            period.setEndTime(endTime2);
            period.setIdSite(objectResolver.getContextSite().getId());
            period.setListenerEnabled(true);
            ObjectListenerManager.enable(period);
            // The period is added to the template passed in; it is not added to clones on its own.
            dateTemplate.getPeriods().add(period);
         }
      }
      return period;
   }

   /**
    * Added to clones, so it appears in getAppointmentDateTemplateList and is sent by the next
    * saveAll.
    */
   public XAppointmentDateTemplate createNewAppointmentDateTemplate() {

      Log.logOperation("Controller.createNewAppointmentDateTemplate");
      checkUsable();
      XAppointmentDateTemplate dateTemplate = new XAppointmentDateTemplate();
      ObjectListenerManager.disable(dateTemplate);
      dateTemplate.setNew();
      dateTemplate.setNote(EXEMPLE);
      dateTemplate.setScale((short) getDateTemplateDefaultScale());
      dateTemplate.setStartHour((short) getDateTemplateDefaultStartHour());
      dateTemplate.setEndHour((short) getDateTemplateDefaultEndHour());
      ObjectListenerManager.enable(dateTemplate);
      addToClones(dateTemplate);
      return dateTemplate;
   }

   /**
    * Belongs to the week's professional and is not reusable. It fills the week's day slot and is
    * not added to clones separately.
    */
   public XAppointmentDateTemplate createNewAppointmentDateTemplateInWeekTemplate(
       int dayOfWeek, XAppointmentWeekTemplate weekTemplate) {

      Log.logOperation("Controller.createNewAppointmentDateTemplateInWeekTemplate",
          "dayOfWeek", dayOfWeek, "weekTemplate", weekTemplate);

      checkUsable();

      XAppointmentDateTemplate dateTemplate = new XAppointmentDateTemplate();
      ObjectListenerManager.disable(dateTemplate);
      dateTemplate.setNew();
      dateTemplate.setProfessionnal(weekTemplate.getProfessionnal());
      dateTemplate.setNote("template for week " + weekTemplate.getNote());
      dateTemplate.setScale((short) getDateTemplateDefaultScale());
      dateTemplate.setStartHour((short) getDateTemplateDefaultStartHour());
      dateTemplate.setEndHour((short) getDateTemplateDefaultEndHour());
      dateTemplate.setIsReusable(false);
      ObjectListenerManager.enable(dateTemplate);
      dateTemplate.setListenerEnabled(true);
      weekTemplate.setDateTemplate(dayOfWeek, dateTemplate);
      return dateTemplate;
   }

   /**
    * Added to clones with the default note, so getAppointmentWeekTemplateList lists it before it
    * is saved.
    */
   public XAppointmentWeekTemplate createNewAppointmentWeekTemplate() {


      Log.logOperation("Controller.createNewAppointmentWeekTemplate");
      checkUsable();
      XAppointmentWeekTemplate weekTemplate = new XAppointmentWeekTemplate();
      ObjectListenerManager.disable(weekTemplate);
      weekTemplate.setNew();
      weekTemplate.setNote(EXEMPLE);
      ObjectListenerManager.enable(weekTemplate);
      addToClones(weekTemplate);
      return weekTemplate;
   }

   /**
    * Marks a working copy as deleted without saving. If that copy is the current week template,
    * all selections are cleared.
    */
   public void deleteWeekTemplate(XAppointmentWeekTemplate weekTemplate) {

      Log.logOperation("Controller.deleteWeekTemplate", "weekTemplate", weekTemplate);
      checkUsable();

      weekTemplate = clone(weekTemplate);
      weekTemplate.setIsDeleted(true);

      if (weekTemplate == currentWeekTemplate) {
         setCurrents(null, null, null);
      }
   }

   /**
    * Only empties the week's day slot; the template itself is not marked deleted. If it was
    * selected, the week stays selected while the date template and period are cleared.
    */
   public void deleteDateTemplate(XAppointmentDateTemplate dateTemplate,
       XAppointmentWeekTemplate week, int dayOfWeek) {

      Log.logOperation("Controller.deleteDateTemplate", "dateTemplate", dateTemplate,
          "week", week, "dow", dayOfWeek);

      checkUsable();

      week.setListenerEnabled(true);
      week.setDateTemplate(dayOfWeek, null);
      if (dateTemplate == currentDateTemplate) {
         setCurrents(getCurrentWeekTemplate(), null, null);
      }
   }

   /**
    * Marks a working copy as deleted without saving; null is ignored.
    */
   public void deleteDateTemplate(XAppointmentDateTemplate dateTemplate) {

      Log.logOperation("Controller.deleteDateTemplate", dateTemplate);
      checkUsable();
      if (dateTemplate == null) {
         return;
      } else {
         dateTemplate = clone(dateTemplate);
         dateTemplate.setIsDeleted(true);

         if (dateTemplate == currentDateTemplate) {
            setCurrents(currentWeekTemplate, null, null);
         }
      }
   }


   /**
    * Loads the dates into the cache, closes every period of each date's template, and marks each
    * appointment not already TO_MOVE. Everything is saved in one call, and a refused save cancels
    * every dirty copy.
    */
   public void closeAppointmentDate(List<LocalDate> dates) {
      Log.logOperation("Controller.closeAppointmentDate", dates);

      checkUsable();

      List<Integer> asList = setProfOrPersonGroup();
      getModel().checkCacheForAppointmentDates(dates, asList);

      List<XAppointmentDate> datesToClose = new ArrayList<XAppointmentDate>(dates.size());
      for (LocalDate date : dates) {
         XAppointmentDate appointmentDate = getAppointmentDate(date);
         if (appointmentDate != null)
            datesToClose.add(appointmentDate);
      }

      if (datesToClose.size() > 0) {

         for (XAppointmentDate date : datesToClose) {

            for (XAppointmentPeriod period : date.getDateTemplate().getPeriods()) {
               period.setIsClosed(true);
            }

            for (IAppointment appointment : getAppointments(date)) {
               XAppointment xappointment = (XAppointment) appointment;
               if (appointment.getStatus() != XAppointmentStatus.TO_MOVE) {
                  XAppointment c = clone(xappointment);
                  c.setStatus(XAppointmentStatus.TO_MOVE);
               }
            }

         }

         IStatus status = saveAll();
         if (!status.isOkToProceed()) {
            cancelAll();
         }
      }
   }

   /**
    * Each date's tag is cleared before it is marked deleted, and all of them are saved together in
    * one call.
    */
   public void deleteAppointmentDate(Collection<LocalDate> dates) {
      Log.logOperation("Controller.deleteAppointmentDate", dates);
      checkUsable();

      List<Integer> asList = setProfOrPersonGroup();
      getModel().checkCacheForAppointmentDates(dates, asList);


      List<XAppointmentDate> datesToDelete = new ArrayList<XAppointmentDate>(dates.size());
      for (LocalDate date : dates) {
         XAppointmentDate appointmentDate = getAppointmentDate(date);
         if (appointmentDate != null)
            datesToDelete.add(appointmentDate);
      }

      if (datesToDelete.size() > 0) {
         for (XAppointmentDate date : datesToDelete) {
            date.setTag(null);
            date.setIsDeleted(true);
         }

         IStatus status = saveAll();
         if (!status.isOkToProceed()) {
            cancelAll();
         }
      }
   }

   /**
    * Single-date form of the delete above, loading only that date for the current professional.
    */
   public void deleteAppointmentDate(LocalDate date) {
      Log.logOperation("Controller.deleteAppointmentDate", date);
      checkUsable();

      List<Integer> asList = setProfOrPersonGroup();
      getModel().checkCacheForAppointmentDates(date,
          asList.isEmpty() ? null : asList.get(0));

      XAppointmentDate appointmentDate = getAppointmentDate(date);
      if (appointmentDate != null) {
         appointmentDate.setTag(null);
         appointmentDate.setIsDeleted(true);

         IStatus status = saveAll();
         if (!status.isOkToProceed()) {
            cancelAll();
         }
      }
   }

   /**
    * The week template must equal the current one. The copy loses its tag and id so it is stored
    * as a new, non-reusable template, takes the week's note, fills the day slot, and becomes the
    * current date template as is. A null date template does nothing.
    */
   public void copyDateTemplateToWeekTemplate(XAppointmentDateTemplate dateTemplate,
       XAppointmentWeekTemplate weekTemplate, int dayOfWeek) {
      checkUsable();

      if (weekTemplate == null)
         throw new NullPointerException("weekTemplate");

      if (!weekTemplate.equals(currentWeekTemplate))
         throw new IllegalStateException("weekTemplate != currentWeekTemplate");

      if (dateTemplate != null) {
         XAppointmentDateTemplate newTemplate = dateTemplate.clone();
         newTemplate.setNew();
         newTemplate.setTag(null);
         newTemplate.setId(null);
         newTemplate.setNote(weekTemplate.getNote());
         newTemplate.setIsReusable(false);

         weekTemplate.setDateTemplate(dayOfWeek, newTemplate);
         setCurrentDateTemplate(newTemplate, false);
      }
   }

   /**
    * The template taken out of the from-day slot is placed into the to-day slot and becomes the
    * current date template without cloning.
    */
   public void moveDateTemplateWithinWeekTemplate(XAppointmentWeekTemplate weekTemplate,
       int fromDayOfWeek, int toDayOfWeek) {
      if (weekTemplate == null)
         throw new IllegalArgumentException("weekTemplate cant be null");
      if (!weekTemplate.equals(currentWeekTemplate))
         throw new IllegalStateException("weekTemplate != currentWeekTemplate");
      checkUsable();
      XAppointmentDateTemplate dateTemplate =
          weekTemplate.setDateTemplate(fromDayOfWeek, null);
      weekTemplate.setDateTemplate(toDayOfWeek, dateTemplate);
      setCurrentDateTemplate(dateTemplate, false);
   }

   /**
    * Applies a template's hours, scale and periods to a date without saving. A null template marks
    * the date deleted. An existing date has its old periods marked deleted and copies of the
    * template's periods added.
    */
   public boolean assignDay(XAppointmentDateTemplate dateTemplateModel, LocalDate date) {

      checkUsable();
      XAppointmentDate appointmentDate = getAppointmentDate(date);

      if (dateTemplateModel == null) {
         if (appointmentDate == null) {
            return false;
         } else {
            appointmentDate.setIsDeleted(true);

            return true;
         }
      }

      // Resolves the argument to the working instance, so unsaved edits to that template are what
      // gets applied.
      dateTemplateModel = getAppointmentDateTemplate(dateTemplateModel);
      if (appointmentDate == null) {
         appointmentDate = new XAppointmentDate();
         appointmentDate.setDate(date);
         appointmentDate.setProfessionnal(getCurrentProfessional().getId());
         XAppointmentDateTemplate dateTemplate = new XAppointmentDateTemplate();
         dateTemplate.setStartHour(dateTemplateModel.getStartHour());
         dateTemplate.setEndHour(dateTemplateModel.getEndHour());
         dateTemplate.setScale(dateTemplateModel.getScale());

         // Periods that are deleted or non-existing are skipped. Each copy drops its id, tag and
         // version stamp and is marked new, so the date gets its own periods rather than sharing
         // the template's.
         for (XAppointmentPeriod period : dateTemplateModel.getPeriods().getObject_NOT_WithStatus(
             EnumSet.of(ModificationStatus.STATUS_NON_EXISTING,
                 ModificationStatus.STATUS_DELETED))) {
            XAppointmentPeriod newPeriod = period.clone();
            newPeriod.setId(null);
            newPeriod.setTag(null);
            newPeriod.setVersionDateTime(null);
            newPeriod.setModificationStatus(ModificationStatus.STATUS_NEW);

            dateTemplate.getPeriods().add(newPeriod);
         }
         appointmentDate.setDateTemplate(dateTemplate);
         appointmentDate.setNew();
         return true;
      } else {
         XAppointmentDateTemplate dateTemplate = appointmentDate.getDateTemplate();
         dateTemplate.setStartHour(dateTemplateModel.getStartHour());
         dateTemplate.setEndHour(dateTemplateModel.getEndHour());
         dateTemplate.setScale(dateTemplateModel.getScale());

         for (XAppointmentPeriod period : dateTemplate.getPeriods()) {
            period.setDeleted();
         }


         for (XAppointmentPeriod period : dateTemplateModel.getPeriods().getObject_NOT_WithStatus(
             EnumSet.of(ModificationStatus.STATUS_NON_EXISTING,
                 ModificationStatus.STATUS_DELETED))) {
            XAppointmentPeriod newPeriod = period.clone();
            newPeriod.setId(null);
            newPeriod.setTag(null);
            newPeriod.setVersionDateTime(null);
            newPeriod.setModificationStatus(ModificationStatus.STATUS_NEW);
            dateTemplate.getPeriods().add(newPeriod);
         }

         appointmentDate.setUpdated();
         return true;
      }
   }

   /**
    * Applies the seven day slots to the seven dates counted by day number from the first day of
    * the week, then saves once; a refused save cancels every dirty copy.
    */
   public void assignWeek(XAppointmentWeekTemplate weekTemplate, LocalDate dateInTheWeek) {
      checkUsable();
      weekTemplate = getAppointmentWeekTemplate(weekTemplate);
      LocalDate date = LocalDate.getFirstDayOfWeek(dateInTheWeek);
      for (int i = 0; i < 7; i++) {
         assignDay(weekTemplate.getDay(i), LocalDate.fromDayFrom1970(date.dayFrom1970 + i));
      }

      IStatus status = saveAll();
      if (!status.isOkToProceed()) {
         cancelAll();
      }
   }


   /**
    * Model callbacks are passed on only while the controller is not disposed, since dispose sets
    * proxy to null.
    */
   @Override
   public void appointmentDatesChanged() {
      if (!isDisposed()) {
         proxy.appointmentDatesChanged();
      }
   }

   @Override
   public void appointmentsChanged() {

      if (!isDisposed()) {
         // Unchanged appointment copies are swapped for the model's fresh instances, while dirty
         // copies are kept so unsaved edits survive. The current appointment is then refreshed
         // through handleNotification when it has an id.
         List<IMinimalEditableDataObject> notDirtyObjects = clones.findNotDirtyObjects();
         for (IMinimalEditableDataObject o : notDirtyObjects) {
            if (o instanceof XAppointment) {
               XAppointment o2 = model.getAppointment(o.getId());
               clones.remove(o);
               addToClones(o2);
            }
         }
         proxy.appointmentsChanged();
         if (currentAppointment != null && currentAppointment.getId() != null)
            handleNotification(new DataObjectUpdatedNotification(currentAppointment));

      }
   }

   @Override
   public void currentAppointmentChanged(XAppointment appt) {
      if (!isDisposed()) {
         proxy.currentAppointmentChanged(appt);
      }
   }

   @Override
   public void appointmentDateTemplatesChanged() {
      if (!isDisposed()) {
         proxy.appointmentDateTemplatesChanged();
      }
   }

   @Override
   public void appointmentWeekTemplateChanged() {
      if (!isDisposed()) {
         proxy.appointmentWeekTemplatesChanged();
      }
   }

   @Override
   public void baseAppointmentDatesChanged() {
      if (!isDisposed()) {
         proxy.baseAppointmentDatesChanged();
      }
   }

   @Override
   public void professionalsChanged() {
      if (!isDisposed()) {
         proxy.professionalsChanged();
      }
   }

   /*
    * #####################################################################
    *
    * PRIVATE
    *
    * #####################################################################
    */

   @SuppressWarnings("unchecked")
   private <T extends EditableDataObject> T clone(T t) {
      // Returns the copy already in clones when indexOf finds a match; otherwise it makes a new
      // tagged copy with its listener enabled and adds it. Repeated edits of one object therefore
      // land on a single instance.
      if (t == null)
         return null;
      int index = clones.indexOf(t);
      T t2;
      if (index == -1) {
         t2 = (T) t.clone();
         t2.setListenerEnabled(true);
         t2.setTag();//remember it's a clone
         clones.add(t2);
      } else
         t2 = (T) clones.get(index);

      return t2;
   }

   /**
    * Unlike clone, adds the object itself, tagged, or returns the match already held.
    */
   @SuppressWarnings("unchecked")
   private <T extends IMinimalEditableDataObject> T addToClones(T t) {
      if (t == null)
         return null;

      int index = clones.indexOf(t);
      if (index == -1) {
         t.setTag();
         clones.add(t);
         return t;
      } else
         return (T) clones.get(index);
   }

   private Model getModel() {
      return model;
   }

   /**
    * Cancels the reservation, then drops every dirty working copy. If the current appointment was
    * among them, it is restored from the model, or cleared when it has no id; each dropped
    * appointment's date is marked modified so its view updates.
    */
   public void cancelAll() {
      cancelCurrentReservation();
      List<IMinimalEditableDataObject> list = clones.findDirtyObjects();


      if (list.size() > 0) {
         clones.removeAll(list);
         for (IMinimalEditableDataObject e : list) {
            if (e instanceof XAppointment) {
               if (e.equals(currentAppointment)) {
                  if (e.getId() == null)
                     setCurrentAppointment(null);
                  else {
                     XAppointment original = model.getAppointment(e.getId());
                     XAppointment appointment = clone(original);
                     setCurrentAppointment(appointment);
                  }
               }

               getAppointmentDate(((XAppointment) e).getDate()).meModified();
            }
         }


         proxy.appointmentDatesChanged();
      }
   }

   /**
    * Sends only the current reservation, through a container of its own; the field itself is not
    * cleared here.
    */
   public void cancelCurrentReservation() {
      if (currentReservedAppointment != null) {
         checkUsable();
         XObjectContainer2 container = new XObjectContainer2();
         container.add(currentReservedAppointment);
         Crud2 crud2 =
             new Crud2(server, container, false, objectResolver.getDefaultStatusHandler());

         crud2.cancelReservation();
      }
   }

   /**
    * On success, the returned objects are matched by tag so currentReservedAppointment points at
    * the server's copy; the comparison needs a current reservation to exist.
    */
   @SuppressWarnings("unchecked")
   public IStatus extendsReservation(XObjectContainer2 reservation) {
      checkUsable();

      // no questions for reservation
      Crud2 crud2 =
          new Crud2(server, reservation, false, objectResolver.getDefaultStatusHandler());

      IStatus status = crud2.extendsReservation();
      if (status.isOkToProceed()) {
         ArrayList<IMinimalEditableDataObject> afterSavedSync =
             (ArrayList<IMinimalEditableDataObject>) status.getData();
         if (afterSavedSync != null) {
            for (IMinimalEditableDataObject e : afterSavedSync) {
               if (currentReservedAppointment.getTag().equals(e.getTag())) {
                  currentReservedAppointment = (XReservedAppointment) e;
               }
            }
         }
      }
      return status;
   }

   /**
    * A container holding exactly one object sets it as the current reservation, and anything else
    * clears it. This runs before checkUsable.
    */
   @SuppressWarnings("unchecked")
   public IStatus saveReservation(XObjectContainer2 reservation) {

      if (reservation != null && reservation.size() == 1)
         currentReservedAppointment = (XReservedAppointment) reservation.get(0);
      else
         currentReservedAppointment = null;

      checkUsable();

      // no questions for reservation
      Crud2 crud2 =
          new Crud2(server, reservation, false, objectResolver.getDefaultStatusHandler());
      IStatus status = crud2.saveReservation();
      if (status.isOkToProceed()) {
         ArrayList<IMinimalEditableDataObject> afterSavedSync =
             (ArrayList<IMinimalEditableDataObject>) status.getData();
         if (afterSavedSync != null) {
            for (IMinimalEditableDataObject e : afterSavedSync) {
               if (currentReservedAppointment.getTag().equals(e.getTag())) {
                  currentReservedAppointment = (XReservedAppointment) e;
               }
            }
         }
      }

      return status;
   }

   /**
    * Save all data objects in one call.
    *
    * @return status
    */
   public IStatus saveAll() {
      return saveAll(true, objectResolver.getDefaultStatusHandler());
   }


   /**
    * Sends the whole clones container through Crud2. On success, each saved object is handed to
    * the model as an update notification, which also refreshes other views.
    */
   public IStatus saveAll(boolean askQuestion, IStatusHandler statusHandler) {

      logInfo("Controller" + controllerId + " Save all");
      checkUsable();
      Crud2 crud2 = new Crud2(server, clones, askQuestion, statusHandler);
      IStatus status = crud2.save();
      if (status.isOkToProceed()) {
         XObjectContainer afterSavedSync =
             (XObjectContainer) status.getData();
         if (afterSavedSync != null) {
            for (IMinimalEditableDataObject e : afterSavedSync.getObjects()) {
               model.handle(new DataObjectUpdatedNotification(e));
            }
         }
         logInfo("Controller" + controllerId
             + " After successful save all controller dirty state is " + isDirty());
         if (isDirty()) {
            logInfo("Controller" + controllerId
                + " After successful save all controller objectToSave = \n\t" + new JoinList("\n\t", Crud2.getObjectToSaveNoLog(clones)));

         }
      } else {
         logInfo("Controller" + controllerId
             + " After non-successful save all controller dirty state is " + isDirty());
         if (isDirty()) {
            logInfo("Controller" + controllerId
                + " After successful save all controller objectToSave = \n\t" + new JoinList("\n\t", Crud2.getObjectToSaveNoLog(clones)));
         }

         // A version conflict is handled by reloading the saved objects from the server and
         // returning OK, so callers that cancel on a refused save leave their state in place.
         IStatus newerVersion = status.getStatus("RECORD_HAS_NEWER_VERSION");
         if (newerVersion == null) {
            newerVersion = status.getStatus("RECORD_HAS_NEWER_VERSION_RELOAD");
         }

         if (newerVersion != null) {
            model.refresFromServer(crud2.getSavedObjects());
            status = Status.OK_STATUS;

            logInfo("Controller" + controllerId
                + " After non-successful saveAll and managing newerVersion status, controller dirty state is "
                + isDirty());
            if (isDirty()) {
               logSevere("Controller" + controllerId
                   + " After successful save all controller objectToSave = \n\t"
                   + new JoinList("\n\t", Crud2.getObjectToSaveNoLog(clones)));
            }
         }
      }

      return status;
   }

   /**
    * Saves and cancels dirty copies on refusal, then returns the first XAppointment in the status
    * data, or null when the data is null or holds none.
    */
   public XAppointment saveAll2() {
      IStatus status = saveAll();
      if (!status.isOkToProceed())
         cancelAll();


      XObjectContainer afterSavedSync = (XObjectContainer) status.getData();
      if (afterSavedSync != null)
         for (IMinimalEditableDataObject e : afterSavedSync.getObjects()) {
            if (e instanceof XAppointment) {
               return (XAppointment) e;
            }
         }

      return null;
   }

   public boolean isDisposed() {
      return disposed;
   }

   /**
    * Runs once. It releases the professional's cache usage, detaches from the model and from
    * object events, drops listeners and clears selections; afterwards isUsable is false and most
    * methods throw.
    */
   public void dispose() {
      if (disposed)
         return;

      disposed = true;

      if (currentProfessional != null && currentCalendarDates != null) {
         getModel().markAsUnusing(currentProfessional, currentCalendarDates);
      }
      getModel().removeListener(this);
      ObjectListenerManager.removeListener(this);

      manager.clear();
      proxy = null;
      model = null;

      currentCalendarDates.clear();
      currentProfessional = null;

      currentAppointment = null;
      currentDateTemplate = null;
      currentWeekTemplate = null;
      currentPeriod = null;
      currentCalendarDate = null;

      cursorStartDate = null;
      cursorEndDate = null;
   }

   /**
    * Usable means a professional is set and dispose has not run; checkUsable turns a false result
    * into IllegalStateException.
    */
   public boolean isUsable() {
      if (currentProfessional == null || isDisposed())
         return false;
      return true;
   }

   private void checkUsable() {
      if (!isUsable()) {
         throw new IllegalStateException("controller is not useable. " + "currentProfessionnal="
             + currentProfessional + "; isDisposed=" + isDisposed());
      }
   }

   /**
    * Checks disposal only, so addListener, its one caller, works even while no professional is
    * set.
    */
   private void checkDisposed() {
      if (isDisposed())
         throw new IllegalStateException("controller is disposed");
   }

   /**
    * Events the controller sends through proxy. beforeCurrentAppointmentChanged comes before a
    * current appointment is replaced while it has unsaved edits or a changed patient.
    */
   public interface ControllerListener extends IObjectListener<Object> {
      public void appointmentDatesChanged();

      public void appointmentDateTemplatesChanged();

      public void appointmentPeriodTypesChanged();

      public void appointmentTypesChanged();

      public void appointmentWeekTemplatesChanged();

      public void baseAppointmentDatesChanged();

      public void appointmentsChanged();

      public void objectModified(Object o);

      public void professionalsChanged();

      public void currentStartTimeChanged();

      public void currentEndTimeChanged();

      public void currentPeriodChanged();

      public void currentCalendarDateChanged();

      public void currentCalendarDatesChanged();

      public void currentProfessionalChanged();

      public void currentDateTemplateChanged();

      public void currentWeekTemplateChanged();

      public void beforeCurrentAppointmentChanged();

      public void currentAppointmentChanged(IAppointment appointment);

      public void appointmentChanged(IAppointment appointment);

      public void usableStateChanged(boolean usable);

      public void reservedAppointmentChanged(XReservedAppointment reservedAppointment);
   }

   public void addListener(ControllerListener listener) {
      checkDisposed();
      manager.addListener(listener);
   }

   public void removeListener(ControllerListener listener) {
      manager.removeListener(listener);
   }

   public boolean isDirty() {
      return clones.isDirty();
   }

   public boolean isSaving() {
      return false;
   }

   private void unregister(EditableDataObject e) {
      ObjectListenerManager.removeListener(e, this);
   }

   /**
    * Every non-null object has its listener flag enabled, but only appointments and week or date
    * templates get this controller added as an object listener.
    */
   private void register(EditableDataObject e) {
      if (e != null) {
         e.setListenerEnabled(true);
         if (e instanceof XAppointment)
            ObjectListenerManager.addListener(e, this);
         if (e instanceof XAppointmentWeekTemplate)
            ObjectListenerManager.addListener(e, this);
         if (e instanceof XAppointmentDateTemplate)
            ObjectListenerManager.addListener(e, this);
      }
   }

   /**
    * Dirty objects stay in clones so their unsaved edits are still sent by saveAll.
    */
   private void removeNonDirtyFromClones(IMinimalEditableDataObject e) {
      if (e != null && !e.isDirty() && clones.contains(e))
         clones.remove(e);
      logInfo("Clones size " + clones.size());
   }

   @Override
   public String toString() {
      return "";
   }

   /**
    * Ignores notifications when the controller is unusable, when they are null, or when they
    * concern another professional or a date not shown. An appointment outside the shown dates or
    * professional still passes when clones holds it.
    */
   @Override
   public synchronized void handleNotification(DataObjectUpdatedNotification notification) {

      if (!isUsable())
         return;
      if (notification == null)
         return;

      IDataObject object = notification.getObject();

      if (object instanceof XAppointment) {
         XAppointment a = (XAppointment) object;
         if ((!getCurrentCalendarDates().contains(a.getDate())
             || !a.getIdProfessionals().contains(getCurrentProfessional().getId()))
             && !clones.contains(a))
            return;
      } else if (object instanceof XAppointmentDate) {
         XAppointmentDate a = (XAppointmentDate) object;
         if (!a.getProfessional().equals(getCurrentProfessional().getId()))
            return;
      } else if (object instanceof XReservedAppointment) {
         XReservedAppointment a = (XReservedAppointment) object;
         if (!getCurrentCalendarDates().contains(a.getDate())
             || !getCurrentProfessional().getId().equals(a.getIdProfessional()))
            return;
      } else if (object instanceof XAppointmentDateKey) {
         XAppointmentDateKey a = (XAppointmentDateKey) object;
         if (!getCurrentProfessional().getId().equals(a.professional))
            return;
      }
      logInfo("Controller" + controllerId + " handle notification " + object);

      // handle a reserved thing
      if (object instanceof XReservedAppointment) {
         // Reservations only trigger redraws: listeners are told, and the matching appointment
         // dates are marked modified.
         XReservedAppointment xreserved = (XReservedAppointment) object;
         proxy.reservedAppointmentChanged(xreserved);
         List<XAppointmentDate> list = internal_getAppointmentDates(xreserved);
         for (XAppointmentDate xdate : list) {
            xdate.meModified();
         }
         return;
      }


      if (object instanceof EditableDataObject) {
         final EditableDataObject eFromOutside = (EditableDataObject) object;
         // A copy of the incoming object keeps its tag, so tag comparisons match the held working
         // copy; replace then swaps it into clones.
         final EditableDataObject clone = eFromOutside.clone();
         if (eFromOutside.getTag() != null)
            clone.setTag(eFromOutside.getTag());
         else {
            clone.setTag();
            logInfo("Controller" + controllerId
                + " eFromOutside had no tag, setting a new tag is " + clone.getTag());
         }

         boolean replaced = clones.replace(clone);
         if (replaced)
            clone.setListenerEnabled(true);

         // The selection is re-pointed by tag first, for the appointment, week template and date
         // template. After that come equals for the appointment, and date plus professional for
         // appointment dates.
         if (equalsTagOnly(currentAppointment, eFromOutside)) {
            setCurrentAppointment((XAppointment) clone);
         } else if (equalsTagOnly(currentWeekTemplate, eFromOutside)) {
            // The day index of the current date template is read from the old week before the swap
            // and used to pick the same day in the new week. The period is then looked up again by
            // its start and end times.
            int dayOfWeek = -1;
            if (currentDateTemplate != null)
               dayOfWeek = currentWeekTemplate.getDayOfWeek(currentDateTemplate);
            currentWeekTemplate = (XAppointmentWeekTemplate) clone;
            clone.setListenerEnabled(true);
            if (dayOfWeek != -1)
               currentDateTemplate = currentWeekTemplate.getDay(dayOfWeek);
            if (currentPeriod != null && currentDateTemplate != null) {
               currentPeriod = currentDateTemplate.getPeriod(currentPeriod.getStartTime(),
                   currentPeriod.getEndTime());
            }
            proxy.currentWeekTemplateChanged();
            proxy.currentDateTemplateChanged();
            proxy.currentPeriodChanged();
         } else if (equalsTagOnly(currentDateTemplate, eFromOutside)) {
            currentDateTemplate = (XAppointmentDateTemplate) clone;
            clone.setListenerEnabled(true);
            if (currentPeriod != null) {
               currentPeriod = currentDateTemplate.getPeriod(currentPeriod.getStartTime(),
                   currentPeriod.getEndTime());
            }
            proxy.currentDateTemplateChanged();
            proxy.currentPeriodChanged();
         } else if (equalsOnly(currentAppointment, eFromOutside)) {
            // A current appointment with unsaved edits gets beforeCurrentAppointmentChanged first;
            // in both cases it is then replaced by the incoming copy.
            if (currentAppointment.isDirty()) {
               proxy.beforeCurrentAppointmentChanged();
               setCurrentAppointment((XAppointment) clone);
            } else
               setCurrentAppointment((XAppointment) clone);
         } else if (eFromOutside instanceof XAppointmentDate) {
            XAppointmentDate xdate = (XAppointmentDate) eFromOutside;
            XAppointmentDate xdate2 =
                clones.findAppointmentDate(xdate.getDate(), xdate.getProfessional());
            // An appointment date held in clones is dropped and cloned again from the incoming
            // object. If its template was current, the new template becomes current, along with
            // the period covering the selected times.
            if (xdate2 != null) {
               clones.remove(xdate2);
               proxy.appointmentDatesChanged();
               XAppointmentDate xdate3 = clone(xdate);
               if (xdate2.getDateTemplate().equals(currentDateTemplate)) {
                  setCurrentDateTemplate(xdate3.getDateTemplate(), false);
                  if (currentPeriod != null) {
                     setCurrentPeriod(currentDateTemplate.getPeriod(currentStartTime,
                         currentEndTime));
                  }
               }
            }
         }

         // Handle also the event to update the calendar
         if (clone instanceof XAppointment) {
            // Appointment changes also mark their appointment dates modified, so the calendar
            // redraws.
            proxy.appointmentChanged((XAppointment) clone);
            List<XAppointmentDate> list = internal_getAppointmentDates((XAppointment) clone);
            for (XAppointmentDate xdate : list) {
               xdate.meModified();
            }
         }


         // a changed patient is replaced in every appointment held in the clones
         if (clone instanceof IPatient) {
            // For a changed patient, every appointment copy that lists that patient gets the fresh
            // patient in place, with list listeners switched off around the swap.
            final XPatient patient = objectResolver.getSimplePatient(clone);
            clones.iterator(new ClosureA<IMinimalEditableDataObject>() {
               @Override
               public void execute(IMinimalEditableDataObject c) {
                  if (c instanceof XAppointment) {
                     XAppointment appointment = (XAppointment) c;
                     boolean equalsCurrentAppointment =
                         equalsOnly(currentAppointment, appointment);
                     List<XPatient> patients = appointment.getPatients();
                     // The flag is reset for each appointment, so the before-event goes out at
                     // most once per appointment.
                     boolean beforeNotificationSent = false;
                     int indexOf = patients.indexOf(patient);
                     if (indexOf != -1) {
                        if (equalsCurrentAppointment && !beforeNotificationSent) {
                           proxy.beforeCurrentAppointmentChanged();
                           beforeNotificationSent = true;
                        }

                        ObjectListenerManager.disable(patients);
                        patients.set(indexOf, patient);
                        ObjectListenerManager.enable(patients);
                        proxy.appointmentChanged((XAppointment) c);
                     }

                     if (equalsCurrentAppointment) {
                        proxy.currentAppointmentChanged(appointment);
                     }
                  }
               }
            });
         }
      }
   }

   /**
    * True for the same reference, false when exactly one is null, otherwise same class and equals.
    */
   private static boolean equalsOnly(IMinimalEditableDataObject o1,
       IMinimalEditableDataObject o2) {
      if (o1 == o2)
         return true;
      if (o1 == null || o2 == null)
         return false;

      if (!o1.getClass().equals(o2.getClass()))
         return false;

      return o1.equals(o2);
   }

   /**
    * Same checks as equalsOnly, but compares by tag, which is how a copy is matched with the
    * original it was made from.
    */
   private static boolean equalsTagOnly(IMinimalEditableDataObject o1,
       IMinimalEditableDataObject o2) {
      if (o1 == o2)
         return true;
      if (o1 == null || o2 == null)
         return false;

      if (!o1.getClass().equals(o2.getClass()))
         return false;

      return o1.equalsByTag(o2);
   }

   /**
    * Collects dates to redraw: the cached date for the appointment's day when it lists the current
    * professional, plus every date copy in clones on a shown date for that professional. Copies
    * replace equal cache entries.
    */
   private List<XAppointmentDate> internal_getAppointmentDates(final XAppointment appointment) {

      final List<LocalDate> currentDates = getCurrentCalendarDates();
      final Integer currentProfId = getCurrentProfessional().getId();

      final ArrayList<XAppointmentDate> list = new ArrayList<XAppointmentDate>();

      final LocalDate date = appointment.getDate();

      if (currentProfId != null && appointment.getIdProfessionals() != null
          && appointment.getIdProfessionals().contains(currentProfId)) {
         XAppointmentDate xdate = model.getDateFromCache(date, currentProfId);
         if (xdate != null)
            list.add(xdate);
      }


      clones.iterator(new ClosureA<IMinimalEditableDataObject>() {

         @Override
         public void execute(IMinimalEditableDataObject e) {
            if (e instanceof XAppointmentDate) {
               XAppointmentDate a = (XAppointmentDate) e;
               int index = list.indexOf(e);
               if (index != -1)
                  list.set(index, a);
               else {
                  if (currentDates.contains(a.getDate()))
                     if (a.getProfessional().equals(currentProfId)) {
                        list.add(a);
                     }
               }
            }
         }
      });

      logInfo("internal_xdate size " + list.size());

      return list;
   }

   /**
    * Collects the cached date for the reservation's day and professional, plus date copies in
    * clones for that same day and professional.
    */
   private List<XAppointmentDate> internal_getAppointmentDates(
       final XReservedAppointment reservedAppointment) {
      final ArrayList<XAppointmentDate> list = new ArrayList<XAppointmentDate>();

      final Integer prof = reservedAppointment.getIdProfessional();
      final LocalDate date = reservedAppointment.getDate();
      XAppointmentDate xdate = model.getDateFromCache(date, prof);

      if (xdate != null)
         list.add(xdate);

      clones.iterator(new ClosureA<IMinimalEditableDataObject>() {

         @Override
         public void execute(IMinimalEditableDataObject e) {
            if (e instanceof XAppointmentDate) {
               XAppointmentDate a = (XAppointmentDate) e;
               int index = list.indexOf(e);
               if (index != -1)
                  list.set(index, a);
               else {
                  if (a.getDate().equals(date)) {
                     if (a.getProfessional().equals(prof)) {
                        list.add(a);
                     }
                  }
               }
            }
         }
      });
      return list;
   }

   /**
    * An appointment change also fires a modification on its appointment date, fetched as a working
    * copy, so views of that date update. Every object is then passed on to listeners.
    */
   public void objectModified(Object object) {

      if (object instanceof XAppointment) {
         XAppointment a = (XAppointment) object;
         XAppointmentDate xdate = getAppointmentDate(a.getDate());
         ObjectListenerManager.fireObjectModified(xdate);
      }

      proxy.objectModified(object);
   }


   public boolean isMoveBaseAppointmentDateMonth() {
      return moveBaseAppointmentDateMonth;
   }

   /**
    * Only stored here and returned by its getter; no method in this class reads it.
    */
   public void setMoveBaseAppointmentDateMonth(boolean moveBaseAppointmentDateMonth) {
      this.moveBaseAppointmentDateMonth = moveBaseAppointmentDateMonth;
   }

   public boolean isMoveAppointmentDateWeek() {
      return moveAppointmentDateWeek;
   }

   public void setMoveAppointmentDateWeek(boolean moveAppointmentDateWeek) {
      this.moveAppointmentDateWeek = moveAppointmentDateWeek;
   }

   public IUserInteractionHelper getHelper() {
      return helper;
   }

   public IControllerObjectResolver getObjectResolver() {
      return objectResolver;
   }

   @Override
   public void appointmentPeriodTypesChanged() {
      proxy.appointmentPeriodTypesChanged();
   }
}
