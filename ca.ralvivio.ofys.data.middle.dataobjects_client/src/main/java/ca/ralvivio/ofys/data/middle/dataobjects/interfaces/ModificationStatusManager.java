/*
 * Maps ModificationStatus values from their names and computes the status a data object should
 * carry after a new status is applied to it. getModificationStatusFromString turns a stored name
 * back into a constant and falls back to STATUS_NEUTRAL. modifyStatus is a two-level lookup keyed
 * first by the incoming status and then by the current one, and it returns the status to store.
 * The two EnumSet constants group five statuses as modified and two as deleted, with
 * STATUS_DELETED in both. All members are static, and the class keeps no state beyond its logger.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.EnumSet;
import java.util.logging.Logger;

/**
 * Utility class to facilitate operations for the ModificationStatus enum
 * 
 * @see ModificationStatus
 */
public class ModificationStatusManager {
   /**
    * The logger is registered under the ModificationStatus class name, so its fine-level messages
    * about unexpected transitions are filtered by that name and not by this class's name.
    */
   private static final Logger logger = Logger.getLogger(ModificationStatus.class.getName());
   
   /**
    * Return the proper modificationStatus for a string
    * 
    * @param s : The string
    * @return : The ModificationStatus
    */
   public static final ModificationStatus getModificationStatusFromString(String s) {
      // Starting from STATUS_NEUTRAL makes it the result for a null, unknown or differently cased
      // string, since then no constant name matches.
      ModificationStatus r = ModificationStatus.STATUS_NEUTRAL;
      for (ModificationStatus ms : ModificationStatus.values()) {
         // The match is exact and case-sensitive against the constant name, so "STATUS_NEW" yields
         // STATUS_NEW but "status_new" yields STATUS_NEUTRAL; a null s never matches because
         // equals(null) is false.
         if (ms.name().equals(s)) {
            r = ms;
            break;
         }
      }
      return (r);
   }

   /**
    * All values of the modified ModificationStatus
    */
   public static final EnumSet<ModificationStatus> allModified = EnumSet.of(ModificationStatus.STATUS_NEW, ModificationStatus.STATUS_NEW_UPDATED, ModificationStatus.STATUS_UPDATED, ModificationStatus.STATUS_CHILDREN_UPDATED, ModificationStatus.STATUS_DELETED);

   /**
    * All values of the deleted ModificationStatus
    */
   public static final EnumSet<ModificationStatus> deleted = EnumSet.of(ModificationStatus.STATUS_NON_EXISTING, ModificationStatus.STATUS_DELETED);

   /**
    * This method calculate the new modif status according to the old one
    * 
    * @param oldStatus
    * @param newStatus
    */
   public static ModificationStatus modifyStatus(ModificationStatus oldStatus, ModificationStatus newStatus) {
      // Any pair not given a value below keeps oldStatus, and so do the default branches and the
      // cases that only log.
      ModificationStatus result = oldStatus;
      // Switching on a null newStatus throws NullPointerException; a null oldStatus throws in the
      // same way once an inner switch evaluates it.
      switch (newStatus) {
         // Incoming STATUS_NEUTRAL collapses every pending status to STATUS_NEUTRAL, except
         // STATUS_NON_EXISTING, which is kept and logged.
         case STATUS_NEUTRAL:
            switch (oldStatus) {
               case STATUS_NEUTRAL:
                  /*
                   * That's OK the object have been saved successfully
                   */
                  break;
               case STATUS_UPDATED:
                  result = ModificationStatus.STATUS_NEUTRAL;
                  break;
               case STATUS_NEW:
                  result = ModificationStatus.STATUS_NEUTRAL;
                  break;
               case STATUS_UPDATED_ORDER:
                  result = ModificationStatus.STATUS_NEUTRAL;
                  break;
               case STATUS_NON_EXISTING:
                  // This is logged at fine level only, and the object stays STATUS_NON_EXISTING,
                  // so an object created and then deleted stays non-existing after a NEUTRAL
                  // update.
                  logger.fine("Devrait dj exister! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_DELETED:
                  result = ModificationStatus.STATUS_NEUTRAL;
                  break;
               case STATUS_NEW_UPDATED:
                  result = ModificationStatus.STATUS_NEUTRAL;
                  break;
               case STATUS_CHILDREN_UPDATED:
                  result = ModificationStatus.STATUS_NEUTRAL;
                  break;
               default:
                  break;
            }
            break;
         // An edit on a NEUTRAL object gives STATUS_UPDATED, but on a NEW object it gives
         // STATUS_NEW_UPDATED so that the NEW part is kept; DELETED, NON_EXISTING, UPDATED_ORDER
         // and CHILDREN_UPDATED all become STATUS_UPDATED.
         case STATUS_UPDATED:
            switch (oldStatus) {
               case STATUS_NEUTRAL:
                  result = ModificationStatus.STATUS_UPDATED;
                  break;
               case STATUS_NEW:
                  result = ModificationStatus.STATUS_NEW_UPDATED;
                  break;
               case STATUS_UPDATED:
                  /* The object is already modified */
                  break;
               case STATUS_UPDATED_ORDER:
                  result = ModificationStatus.STATUS_UPDATED;
                  break;
               case STATUS_NON_EXISTING:
                  // Unlike the neutral case, the edit is applied after logging, so
                  // STATUS_NON_EXISTING becomes STATUS_UPDATED.
                  logger.fine("Devrait dj exister modifi malgrs tous ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  result = ModificationStatus.STATUS_UPDATED;
                  break;
               case STATUS_DELETED:
                  result = ModificationStatus.STATUS_UPDATED;
                  break;
               case STATUS_NEW_UPDATED:
                  /* The object was already modified, change still status to new */
                  break;
               case STATUS_CHILDREN_UPDATED:
                  result = ModificationStatus.STATUS_UPDATED;
                  break;
               default:
                  break;
            }
            break;
         // Incoming STATUS_NEW sets NEUTRAL, UPDATED, NEW and NON_EXISTING objects to STATUS_NEW.
         // For UPDATED_ORDER, DELETED and CHILDREN_UPDATED it only logs and keeps the old status,
         // and it keeps STATUS_NEW_UPDATED without logging.
         case STATUS_NEW:
            switch (oldStatus) {
               case STATUS_NEUTRAL:
                  result = ModificationStatus.STATUS_NEW;
                  break;
               case STATUS_UPDATED:
                  result = ModificationStatus.STATUS_NEW;
                  break;
               case STATUS_NEW:
                  result = ModificationStatus.STATUS_NEW;
                  break;
               case STATUS_UPDATED_ORDER:
                  logger.fine("Devrait pas tre ajout deux fois! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NON_EXISTING:
                  result = ModificationStatus.STATUS_NEW;
                  break;
               case STATUS_DELETED:
                  logger.fine("Objet effac devrait pas tre rajout! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NEW_UPDATED:
                  break;
               case STATUS_CHILDREN_UPDATED:
                  logger.fine("Devrait pas tre ajout deux fois! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               default:
                  break;
            }
            break;
         // An order change replaces only STATUS_NEUTRAL and STATUS_CHILDREN_UPDATED; UPDATED, NEW,
         // UPDATED_ORDER and NEW_UPDATED are kept as they are.
         case STATUS_UPDATED_ORDER:
            switch (oldStatus) {
               case STATUS_NEUTRAL:
                  result = ModificationStatus.STATUS_UPDATED_ORDER;
                  break;
               case STATUS_UPDATED:
                  break;
               case STATUS_NEW:
                  break;
               case STATUS_UPDATED_ORDER:
                  break;
               case STATUS_NON_EXISTING:
                  // The change is applied after logging, so STATUS_NON_EXISTING becomes
                  // STATUS_UPDATED_ORDER.
                  logger.fine("Devrait dj exister modifi malgr tous ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  result = ModificationStatus.STATUS_UPDATED_ORDER;
                  break;
               case STATUS_DELETED:
                  // A deleted object keeps STATUS_DELETED, and the reorder is only logged.
                  logger.fine("Devrait pas tre modifi aprs tre supprim ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NEW_UPDATED:
                  break;
               case STATUS_CHILDREN_UPDATED:
                  result = ModificationStatus.STATUS_UPDATED_ORDER;
                  break;
               default:
                  break;
            }
            break;
         // Passing STATUS_NON_EXISTING as the new status changes nothing: each listed old status
         // is logged and returned as it is.
         case STATUS_NON_EXISTING:
            switch (oldStatus) {
               case STATUS_NEUTRAL:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_UPDATED:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NEW:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_UPDATED_ORDER:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NON_EXISTING:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_DELETED:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NEW_UPDATED:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_CHILDREN_UPDATED:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               default:
                  break;
            }
            break;
         // Deleting a NEUTRAL, UPDATED, UPDATED_ORDER or CHILDREN_UPDATED object gives
         // STATUS_DELETED.
         case STATUS_DELETED:
            switch (oldStatus) {
               case STATUS_NEUTRAL:
                  result = ModificationStatus.STATUS_DELETED;
                  break;
               case STATUS_UPDATED:
                  result = ModificationStatus.STATUS_DELETED;
                  break;
               case STATUS_NEW:
                  // A STATUS_NEW object becomes STATUS_NON_EXISTING rather than STATUS_DELETED.
                  // Trace: NEW, then UPDATED gives NEW_UPDATED, then DELETED gives NON_EXISTING,
                  // and a later NEUTRAL keeps it NON_EXISTING.
                  result = ModificationStatus.STATUS_NON_EXISTING;
                  break;
               case STATUS_UPDATED_ORDER:
                  result = ModificationStatus.STATUS_DELETED;
                  break;
               case STATUS_NON_EXISTING:
                  logger.fine("Devrait dj exister supprim malgrs tous ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  result = ModificationStatus.STATUS_DELETED;
                  break;
               case STATUS_DELETED:
                  // A second delete is logged, and the object stays STATUS_DELETED.
                  logger.fine("Devrait pas tre effac deux fois ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NEW_UPDATED:
                  result = ModificationStatus.STATUS_NON_EXISTING;
                  break;
               case STATUS_CHILDREN_UPDATED:
                  result = ModificationStatus.STATUS_DELETED;
                  break;
               default:
                  break;
            }
            break;
         // Incoming STATUS_NEW_UPDATED sets NEUTRAL, NEW and UPDATED_ORDER objects to
         // STATUS_NEW_UPDATED. It logs and keeps UPDATED, DELETED and CHILDREN_UPDATED, and it
         // keeps NEW_UPDATED without logging.
         case STATUS_NEW_UPDATED:
            switch (oldStatus) {
               case STATUS_NEUTRAL:
                  result = ModificationStatus.STATUS_NEW_UPDATED;
                  break;
               case STATUS_UPDATED:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NEW:
                  result = ModificationStatus.STATUS_NEW_UPDATED;
                  break;
               case STATUS_UPDATED_ORDER:
                  result = ModificationStatus.STATUS_NEW_UPDATED;
                  break;
               case STATUS_NON_EXISTING:
                  logger.fine("Devrait dj exister supprim malgrs tous ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  // Here STATUS_NON_EXISTING turns into STATUS_DELETED, not STATUS_NEW_UPDATED.
                  result = ModificationStatus.STATUS_DELETED;
                  break;
               case STATUS_DELETED:
                  logger.fine("Devrait pas tre modifi aprs tre supprim ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_NEW_UPDATED:
                  break;
               case STATUS_CHILDREN_UPDATED:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               default:
                  break;
            }
            break;
         // A children update turns NEUTRAL into STATUS_CHILDREN_UPDATED and NEW into
         // STATUS_NEW_UPDATED. UPDATED, UPDATED_ORDER, NEW_UPDATED and CHILDREN_UPDATED have no
         // case, so they reach the default and are kept.
         case STATUS_CHILDREN_UPDATED:
            switch (oldStatus) {
               case STATUS_NEUTRAL:
                  result = ModificationStatus.STATUS_CHILDREN_UPDATED;
                  break;
               case STATUS_NEW:
                  result = ModificationStatus.STATUS_NEW_UPDATED;
                  break;
               case STATUS_NON_EXISTING:
                  logger.fine("Devrait deja exister supprime malgres tous ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               case STATUS_DELETED:
                  logger.fine("Devrait jamais arriv ! Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
                  break;
               default:
                  break;
            }
            break;
         // A newStatus with no case here returns oldStatus unchanged.
         default:
            break;
      }
      return (result);
   }
   
   private ModificationStatusManager() {
      // Throwing here, and not only making the constructor private, also blocks creation through
      // reflection.
      throw new UnsupportedOperationException("This class is not intended to be instanciated");
   }
}
