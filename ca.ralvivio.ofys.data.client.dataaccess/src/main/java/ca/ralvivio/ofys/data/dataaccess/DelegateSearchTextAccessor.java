/*
 * Wraps an ISearchTextAccessor class and forwards both search calls to the object returned by that
 * class's static no-argument getInstance. That object is fetched by reflection on first use and
 * cached. If fetching fails because of a CannotConnectToServerException anywhere in the cause
 * chain, a message is shown and the call is dropped without touching the callback. Any other
 * failure becomes a RuntimeException.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

import java.lang.reflect.Method;

/**
 * Delegates to an accessor obtained lazily through its static getInstance() method
 */
public class DelegateSearchTextAccessor implements ISearchTextAccessor{
	private Class<? extends ISearchTextAccessor> delegate;
	private ISearchTextAccessor delegateInstance;

	public DelegateSearchTextAccessor(Class<? extends ISearchTextAccessor> delegate) {
		if(delegate == null) {
			throw new NullPointerException("delegate");
		}
		this.delegate = delegate;
	}
	
	@Override
	public void findFromSearchText(int uniqueKey, XSession session, ICallback callback, int specialCase, String strSearch) {
		ISearchTextAccessor instance = getInstance();
		if(instance != null) {
			instance.findFromSearchText(uniqueKey, session, callback, specialCase, strSearch);
		}
	}

	@Override
	public void findFromId(int uniqueKey, XSession session, ICallback callback, int id) {
		ISearchTextAccessor instance = getInstance();
		if(instance != null) {
			instance.findFromId(uniqueKey, session, callback, id);
		}
	}

	/**
	 * The instance is cached only once a non-null one is obtained, so a failed or null result is
	 * retried on the next call. invoke wraps the static method's exception in
	 * InvocationTargetException, which is why the cause chain is searched.
	 */
	private ISearchTextAccessor getInstance(){
		if(delegateInstance == null){
			try{
				Method getInstanceMethod = delegate.getMethod("getInstance");
				delegateInstance = (ISearchTextAccessor)getInstanceMethod.invoke(null);
			}catch (Exception e){
				if(isCannotConnectToServerException(e)){
					MessageUtil.cannotConnectToServerExceptionMsg();
				}else{
					throw new RuntimeException("Failed to get delegate instance via static getInstance() method", e);
				}
			}
		}
		return delegateInstance;
	}
	
	/**
	 * Walks the causes until a match or the end of the chain. For example, an
	 * InvocationTargetException wrapping a CannotConnectToServerException tests false, steps to
	 * its cause, then tests true. A null argument gives false.
	 */
	private static boolean isCannotConnectToServerException(Throwable t){
		boolean is = false;
		while(true){
			is = t instanceof CannotConnectToServerException;
			if( is == false && t != null){
				t = t.getCause();
				if(t != null){
					//go for another turn
					continue;
				}
			}
			break;
		}
		return is;
	}
}
