package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IChatMessageAccessor extends ISaveAccessor {
	public ReturnObject listByPatient(Integer patientId);
	/**
	 * Takes boxed Integer[] and a Boolean flag, while getFullChatMessages and archive take int[].
	 */
	public ReturnObject byIds(Integer[] ids, Boolean withAttachment);
	public ReturnObject findSentMessageBetween(int usaId, Integer limit, Integer offset);
	
	public ReturnObject findSentMessageWithLimitOffset(int usaId, Integer limit, Integer offset);
	
	/**
	 * Takes start and end here, while the sent-message finders take limit and offset.
	 */
	public ReturnObject findArchivedChatMessage(int userid, Integer start, Integer end);
	
	
	/**
	 * Despite its name, this also takes start and end, not limit and offset.
	 */
	public ReturnObject findArchivedChatMessageWithLimitOffset(int userId, Integer start, Integer end);
		
	/**
	 * associatedPatId is boxed, so it may be null.
	 */
	public ReturnObject findInboxChatMessagesWithLimitOffset(int userId, Integer limit, Integer offset, Integer associatedPatId);
	
	public ReturnObject getAllMessageCounts(int userId);
	
	public ReturnObject findNewChatMessages(int usaId, Integer associatedPatId);
	
	public ReturnObject getFullChatMessages(int[] ids);
	
	public ReturnObject getAndRead(int id);
	public ReturnObject setRead(int id);
	public ReturnObject setKeepActive(int id, int keepActive);
	public ReturnObject archive(int[] ids);
	
	public ReturnObject respondTo(int id, String title, int usaId);
	
	public ReturnObject findPatientChatMessages(int usaId, Integer pedId);
	
	public ReturnObject getNewChatMessagesCount( int usaId);

	public ReturnObject getOldestMessageYear(int associatedUsaId);
	
	/**
	 * The sent and archived counts take the same start and end pair as the matching finders; the
	 * TotalCount methods take only the user id.
	 */
	public ReturnObject getSentMessageCount(int userId, Integer start, Integer end);
	
	public ReturnObject getSentMessageTotalCount(int userId);
	
	public ReturnObject getArchivedMessageCount(int userId, Integer start, Integer end);
	
	public ReturnObject getArchivedMessageTotalCount(int userId);
	
	public ReturnObject getInboxChatMessagesTotalCount(int userId);
}
