/*
 * Implements IAutologAccessor by forwarding each call to the autolog accessor, fetched from the
 * running Application at call time. The object therefore holds no state and always reaches
 * whatever accessor is current. A shared instance must be registered through setInstance before
 * getInstance is used. The extra isEnabled method reads the global autolog flag.
 */
package ca.ralvivio.ofys.data.dataaccess.service.autolog;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.autolog.AutologConnexionRespond;
import ca.ralvivio.ofys.data.dataaccess.autolog.IAutologAccessor;

import java.util.List;

public class AutologAccessorClient implements IAutologAccessor {
	private static AutologAccessorClient instance;
	
	/**
	 * Throws IllegalStateException until setInstance has supplied an instance, because nothing
	 * here creates one.
	 */
	public static AutologAccessorClient getInstance() {
		if(instance == null) {
			throw new IllegalStateException("no AutologAccessorClient instance has been configured");
		}
		return instance;
	}
	
	/**
	 * Passing null clears the registration, so later getInstance calls throw again.
	 */
	public static void setInstance(AutologAccessorClient newInstance) {
		instance = newInstance;
	}

	@Override
	public List<AutologConnexionRespond> list(String... fields) {
		return Application.get().getDataAccessors().getAutologAccessor().list(fields);
	}

	@Override
	public AutologConnexionRespond get(String sid, String client) {
		return Application.get().getDataAccessors().getAutologAccessor().get(sid, client);
	}

	@Override
	public String getPsw(String sid, String client) {
		return Application.get().getDataAccessors().getAutologAccessor().getPsw(sid, client);
	}

	@Override
	public AutologConnexionRespond get(String sid, String client, String... fields) {
		return Application.get().getDataAccessors().getAutologAccessor().get(sid, client, fields);
	}

	@Override
	public int create(AutologConnexionRespond autolog) {
		return Application.get().getDataAccessors().getAutologAccessor().create(autolog);
	}

	@Override
	public int delete(String sid, String client) {
		return Application.get().getDataAccessors().getAutologAccessor().delete(sid, client);
	}

	@Override
	public boolean validatePassword(String username, String password, String client) {
		return Application.get().getDataAccessors().getAutologAccessor().validatePassword(username, password, client);
	}
	
	/**
	 * Reads the flag from the global instances, not from the accessor; none of the forwarding
	 * methods check this flag themselves.
	 */
	public boolean isEnabled() {
		return Application.get().getGlobalInstances().isAutologEnabled();
	}
}
