package ca.ralvivio.ofys.data.dataaccess.util;

/**
 * Session lock whose acquiring methods do not wait; a failure is signalled by
 * SessionLockException.
 */
public interface ISessionLock {

	/**
	 * tries to lock first and if it is successfully locked release lock right
	 * after
	 * 
	 * @throws SessionLockException
	 */
	public void tryLockAndRelease() throws SessionLockException;

	/**
	 * to lock session, doesn't block if not succeeded in locking session
	 * 
	 * @throws SessionLockException
	 */
	public void tryLock() throws SessionLockException;

	/** to release the lock */
	public void releaseLock();

}
