/*
 * Adds a version number, a listener-enabled flag and setNew to IMinimalEditableDataObject, and
 * redeclares its modification-status, dirty, clone and validation methods.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;

public interface IEditableDataObject extends IMinimalEditableDataObject {
        Integer getVersion();
		Object clone();
		Object cloneSetIdNull();
		ModificationStatus getModificationStatus();
		boolean isDirty();
		boolean isListenerEnabled();
		IStatus valid();
		IStatus validQuestion();
		void setListenerEnabled(boolean listenerEnabled);
		void setModificationStatus(ModificationStatus modificationStatus);
		String toString();
		void setNew();
		
}
