package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IChatMessageAccessor extends ISaveAccessor {
	public ReturnObject listByPatient(Integer patientId);
	/**
	 * Takes boxed Integer[] and a Boolean flag, while getFullChatMessages and archive take int[].
	 */
	public ReturnObject byIds(Integer[] ids, Boolean fillPatient);
	public ReturnObject findSentMessageBetween(int idUser, Integer year, Integer month);
	
	public ReturnObject findSentMessageWithLimitOffset(int idUser, Integer limit, Integer offset);
	
	/**
	 * Takes a year and a month, as findSentMessageBetween does.
	 */
	public ReturnObject findArchivedChatMessage(int idUser, Integer year, Integer month);
	
	
	public ReturnObject findArchivedChatMessageWithLimitOffset(int userId, Integer limit, Integer offset);
		
	/**
	 * fromId, limit and offset are boxed, so they may be null.
	 */
	public ReturnObject findInboxChatMessagesWithLimitOffset(int userId, Integer fromId, Integer limit, Integer offset);
	
	public ReturnObject getAllMessageCounts(int userId);
	
	public ReturnObject findNewChatMessages(int idUser, Integer fromId);
	
	public ReturnObject getFullChatMessages(int[] ids);
	
	public ReturnObject getAndRead(int id);
	public ReturnObject setRead(int id);
	public ReturnObject setKeepActive(int id, int keepActive);
	public ReturnObject archive(int[] ids);
	
	public ReturnObject respondTo(int id, String text, int idUser);
	
	public ReturnObject findPatientChatMessages(int idPatient, Integer fromId);
	
	public ReturnObject getNewChatMessagesCount( int idUser);

	public ReturnObject getOldestMessageYear(int idUser);
	
	/**
	 * The sent and archived counts take the same year and month pair as the matching finders; the
	 * TotalCount methods take only the user id.
	 */
	public ReturnObject getSentMessageCount(int userId, Integer year, Integer month);
	
	public ReturnObject getSentMessageTotalCount(int userId);
	
	public ReturnObject getArchivedMessageCount(int userId, Integer year, Integer month);
	
	public ReturnObject getArchivedMessageTotalCount(int userId);
	
	public ReturnObject getInboxChatMessagesTotalCount(int userId);
}
