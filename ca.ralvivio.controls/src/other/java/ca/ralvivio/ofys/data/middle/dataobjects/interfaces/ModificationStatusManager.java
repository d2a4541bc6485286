/*
 * Holds the edit statuses a data object can carry and the rules for moving between them. Three
 * static lookups turn a constant name, an ordinal or an integer code into a status, and each falls
 * back to STATUS_NEUTRAL for input it does not recognise. modifyStatus is the transition table:
 * given the current status and the change being applied, it returns the status to store. For
 * combinations it treats as unexpected it keeps the old status and logs at FINE. The class cannot
 * be instantiated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.EnumSet;
import java.util.logging.Logger;

public class ModificationStatusManager
{
	/**
	 * Ordinals 0 to 7 follow declaration order, and getModificationStatusFromOrdinal and
	 * getModifiedStatusList depend on that, so inserting or reordering constants changes their
	 * results.
	 */
	public enum ModificationStatus {
		STATUS_CHILDREN_UPDATED, 
		STATUS_DELETED, 
		STATUS_NEUTRAL, 
		STATUS_NEW,
		STATUS_NEW_UPDATED,
		STATUS_NON_EXISTING,
		STATUS_UPDATED,
		STATUS_UPDATED_ORDER,
	};
	/**
	 * The logger is named after the nested enum's class, not the outer class. Every message here
	 * is logged at FINE, so unexpected transitions stay silent unless that level is enabled.
	 */
	private static final Logger logger = Logger.getLogger(ModificationStatus.class.getName());
	/**
	 * Holds five of the eight statuses; STATUS_NEUTRAL, STATUS_NON_EXISTING and
	 * STATUS_UPDATED_ORDER are not members.
	 */
	public static final EnumSet<ModificationStatus> allModified = EnumSet.of(
		ModificationStatus.STATUS_NEW,
		ModificationStatus.STATUS_NEW_UPDATED,
		ModificationStatus.STATUS_UPDATED,
		ModificationStatus.STATUS_CHILDREN_UPDATED,
		ModificationStatus.STATUS_DELETED);
	
	/**
	 * OrderedDataObjectList.getFirst passes this set to getObject_NOT_WithStatus before it
	 * searches for the head of the chain.
	 */
	public static final EnumSet<ModificationStatus> deleted = EnumSet.of(
		ModificationStatus.STATUS_NON_EXISTING,
		ModificationStatus.STATUS_DELETED);
	
	/**
	 * Matches the exact, case-sensitive constant name, e.g. "STATUS_NEW". A null, lowercase or
	 * unknown name gives STATUS_NEUTRAL instead of throwing as Enum.valueOf would.
	 */
	public static final ModificationStatus getModificationStatusFromString(final String name) {
		ModificationStatus result = ModificationStatusManager.ModificationStatus.STATUS_NEUTRAL;
		for (final ModificationStatus status : ModificationStatusManager.ModificationStatus.values()) {
			if (status.name().equals(name)) {
				result = status;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Any ordinal outside 0 to 7, such as -1 or 8, returns STATUS_NEUTRAL.
	 */
	public static final ModificationStatus getModificationStatusFromOrdinal(final int ordinal) {
		ModificationStatus result = ModificationStatus.STATUS_NEUTRAL;
		for (final ModificationStatus status : ModificationStatusManager.ModificationStatus.values()) {
			if (status.ordinal() == ordinal) {
				result = status;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Code 0 and every value other than 1 to 5 give STATUS_NEUTRAL, so STATUS_CHILDREN_UPDATED and
	 * STATUS_NEW_UPDATED can never come out of this method.
	 */
	public static final ModificationStatus getModificationStatusFromStatusList(final int statusValue) {
		ModificationStatus result = ModificationStatus.STATUS_NEUTRAL;
		switch (statusValue) {
			case 1:
				result= ModificationStatus.STATUS_NEW;
				break;
			case 2:
				result = ModificationStatus.STATUS_UPDATED;
				break;
			case 3:
				result = ModificationStatus.STATUS_DELETED;
				break;
			case 4:
				result = ModificationStatus.STATUS_NON_EXISTING;
				break;
			case 5:
				result = ModificationStatus.STATUS_UPDATED_ORDER;
				break;

			default:
				break;
		}
		for (final ModificationStatus status : ModificationStatusManager.ModificationStatus.values()) {
			if (status.ordinal() == result.ordinal()) {
				result = status;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Unlisted input gives 0. When given a status ordinal, the result decodes back to the same
	 * status through getModificationStatusFromStatusList, with two exceptions. Ordinal 4
	 * (STATUS_NEW_UPDATED) gives 1, which decodes to STATUS_NEW. Ordinal 0
	 * (STATUS_CHILDREN_UPDATED) gives 2, which decodes to STATUS_UPDATED.
	 */
	public static final int getModifiedStatusList(final int statusList) {
		int modifiedStatus = 0;
		switch(statusList) {
			case 0:
				modifiedStatus =2;
				break;
			case 1:
				modifiedStatus = 3;
				break;
			case 2:
				modifiedStatus = 0;
				break;
			case 3:
				modifiedStatus = 1;
				break;
			case 4:
				modifiedStatus = 1;
				break;
			case 5:
				modifiedStatus =4;
				break;
			case 6:
				modifiedStatus =2;
				break;
			case 7:
				modifiedStatus =5;
				break;
		}
		return modifiedStatus;
	}
	
	/**
	 * result starts as oldStatus, so any pair without a case keeps the old status. Both arguments
	 * are switched on, so null for either throws NullPointerException. Example:
	 * modifyStatus(STATUS_NEW, STATUS_UPDATED) gives STATUS_NEW_UPDATED, and then applying
	 * STATUS_DELETED gives STATUS_NON_EXISTING.
	 */
	public static  ModificationStatus modifyStatus(ModificationStatus oldStatus, ModificationStatus newStatus) {
		ModificationStatus result = oldStatus;
		/**
		 * On veut ajouter un status modifie sur un objet avec l'ancien status
		 */
		switch (newStatus) {
			// A NEUTRAL object becomes CHILDREN_UPDATED and a NEW one becomes NEW_UPDATED. Every
			// other status is kept, and DELETED and NON_EXISTING are also logged.
			case STATUS_CHILDREN_UPDATED:
				/**
				 * On peut tout faire, mais je limite un peu les cas..
				 */
				switch (oldStatus) {
				case STATUS_DELETED:
					result = oldStatus;
					logger.fine("Devrait jamais arriv ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
					break;
				case STATUS_NEW_UPDATED:
					result = ModificationStatus.STATUS_NEW_UPDATED;
					break;
				case STATUS_NON_EXISTING:
					result = oldStatus;
					logger.fine("Devrait deja exister supprime malgres tous ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
					break;
				case STATUS_CHILDREN_UPDATED:
					result = oldStatus;
					break;
				case STATUS_NEUTRAL:
					result = ModificationStatus.STATUS_CHILDREN_UPDATED;
					break;
				case STATUS_UPDATED_ORDER:
				case STATUS_UPDATED:
					result = oldStatus;
					break;
				case STATUS_NEW:
					result = ModificationStatus.STATUS_NEW_UPDATED;
					break;
				default:
					break;
				}
				break;
			// NEW and NEW_UPDATED become NON_EXISTING, which is in deleted but not in allModified.
			// NEUTRAL, the three update statuses and NON_EXISTING become DELETED. A second delete
			// keeps DELETED and logs.
			case STATUS_DELETED:
				/**
				 * On devrait seulement deleter un objet marque comme STATUS_NEUTRAL ou STATUS_NEW, cet affaire etait mort.
				 */
				switch (oldStatus) {
					case STATUS_NEUTRAL:
						result = ModificationStatus.STATUS_DELETED;
						break;
					case STATUS_NEW:
						result = ModificationStatus.STATUS_NON_EXISTING;
						break;
					case STATUS_NON_EXISTING:
						result = ModificationStatus.STATUS_DELETED;
						logger.fine("Devrait dj exister supprim malgrs tous ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					case STATUS_NEW_UPDATED:
						result = ModificationStatus.STATUS_NON_EXISTING;
						break;
					case STATUS_UPDATED_ORDER:
					case STATUS_CHILDREN_UPDATED:
					case STATUS_UPDATED:
						/**
						 * J'aime pas beaucoup mettre tout les cas là mais on sait jamais.
						 */
						result = ModificationStatus.STATUS_DELETED;
						break;
					case STATUS_DELETED:
						result = oldStatus;
						logger.fine("Devrait pas tre effac deux fois ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					default:
						break;
				}
				break;
			// Every status resets to NEUTRAL except NON_EXISTING, which is kept and logged.
			case STATUS_NEUTRAL:
				switch (oldStatus) {
					case STATUS_NEUTRAL:
					case STATUS_NEW:
					case STATUS_NEW_UPDATED:
					case STATUS_CHILDREN_UPDATED:
					case STATUS_DELETED:
					case STATUS_UPDATED:
					case STATUS_UPDATED_ORDER:					
						result = ModificationStatus.STATUS_NEUTRAL;
						break;
					case STATUS_NON_EXISTING:
						result = oldStatus;
						logger.fine("Devrait dj exister! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					default:
						break;
				}
				break;
			// NEUTRAL, CHILDREN_UPDATED and NON_EXISTING become NEW. NEW and NEW_UPDATED are kept,
			// and DELETED, UPDATED and UPDATED_ORDER are kept with a log entry.
			case STATUS_NEW:
				switch (oldStatus) {
					case STATUS_CHILDREN_UPDATED:
						result = ModificationStatus.STATUS_NEW;
						break;
					case STATUS_NEUTRAL:
						result = ModificationStatus.STATUS_NEW;
						break;
					case STATUS_NON_EXISTING:
						result = ModificationStatus.STATUS_NEW;
						break;
					case STATUS_NEW:
					case STATUS_NEW_UPDATED:
						result = oldStatus;
						break;
					case STATUS_DELETED:
						result = oldStatus;
						logger.fine("Objet effac devrait pas tre rajout! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					case STATUS_UPDATED_ORDER:
					case STATUS_UPDATED:
						result = oldStatus;
						logger.fine("Devrait pas tre ajout deux fois! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					default:
						break;
				}
				break;
			// NEUTRAL, NEW and UPDATED_ORDER become NEW_UPDATED, and NON_EXISTING becomes DELETED
			// with a log entry. The rest keep their status; CHILDREN_UPDATED, DELETED and UPDATED
			// are also logged.
			case STATUS_NEW_UPDATED:
				switch (oldStatus) {
					case STATUS_NEUTRAL:
					case STATUS_NEW:
						result = ModificationStatus.STATUS_NEW_UPDATED;
						break;
					case STATUS_NON_EXISTING:
						result = ModificationStatus.STATUS_DELETED;
						logger.fine("Devrait dj exister supprim malgrs tous ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					case STATUS_CHILDREN_UPDATED:
						result = oldStatus;
						logger.fine("Devrait jamais arriv ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					case STATUS_NEW_UPDATED:
						result = oldStatus;
						break;
					case STATUS_DELETED:
						logger.fine("Devrait pas tre modifi aprs tre supprim ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						result = oldStatus;
						break;
					case STATUS_UPDATED_ORDER:
						result = ModificationStatus.STATUS_NEW_UPDATED;
						break;
					case STATUS_UPDATED:
						result = oldStatus;
						logger.fine("Devrait jamais arriv ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					default:
						break;
				}
				break;
			// Applying NON_EXISTING never changes the status, and each case logs.
			case STATUS_NON_EXISTING:
				switch (oldStatus) {
					case STATUS_NEUTRAL:
					case STATUS_NEW:
					case STATUS_NEW_UPDATED:
					case STATUS_DELETED:
					case STATUS_CHILDREN_UPDATED:
					case STATUS_NON_EXISTING:
					case STATUS_UPDATED:
					case STATUS_UPDATED_ORDER:
						result = oldStatus;
						logger.fine("Devrait jamais arriv ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					default:
						break;
				}
				break;
			// NEW becomes NEW_UPDATED. NEUTRAL, CHILDREN_UPDATED, DELETED, UPDATED_ORDER and
			// NON_EXISTING become UPDATED, with NON_EXISTING logged. UPDATED and NEW_UPDATED have
			// no case, so they are kept.
			case STATUS_UPDATED:
				switch (oldStatus) {
					case STATUS_NEW:
						result = ModificationStatus.STATUS_NEW_UPDATED;
						break;
					case STATUS_NEUTRAL:
					case STATUS_CHILDREN_UPDATED:
					case STATUS_DELETED:
						result = ModificationStatus.STATUS_UPDATED;
						break;
					case STATUS_UPDATED_ORDER:
						result = ModificationStatus.STATUS_UPDATED;
						break;
					case STATUS_NON_EXISTING:
						result = ModificationStatus.STATUS_UPDATED;
						logger.fine("Devrait dj exister modifi malgrs tous ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					default:
						break;
				}
				break;
			// NEUTRAL, CHILDREN_UPDATED and NON_EXISTING become UPDATED_ORDER, with NON_EXISTING
			// logged. DELETED is kept and logged. NEW, NEW_UPDATED, UPDATED and UPDATED_ORDER have
			// no case, so an order change never replaces them.
			case STATUS_UPDATED_ORDER:
				switch (oldStatus) {
					case STATUS_NEUTRAL:
						result = ModificationStatus.STATUS_UPDATED_ORDER;
						break;
					case STATUS_CHILDREN_UPDATED:
						result = ModificationStatus.STATUS_UPDATED_ORDER;
						break;
					case STATUS_DELETED:
						result = oldStatus;
						logger.fine("Devrait pas tre modifi aprs tre supprim ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					case STATUS_NON_EXISTING:
						result = ModificationStatus.STATUS_UPDATED_ORDER;
						logger.fine("Devrait dj exister modifi malgr tous ! Ancien status: " +oldStatus+ " Nouveau status: "+ newStatus);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * The constructor throws even when reached through reflection, so only the static members can
	 * be used.
	 */
	private ModificationStatusManager() {
		throw new UnsupportedOperationException("This class is not intended to be instanciated");
	}
}
