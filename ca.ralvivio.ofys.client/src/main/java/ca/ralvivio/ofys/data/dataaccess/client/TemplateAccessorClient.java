/*
 * Looks up text templates for completion proposals by type and search text, through the template
 * accessor taken from the application registry at construction. Lookups normalize the search text
 * to lower case, then ask for all, user-owned, last-used, e-form or most-used templates. A failed
 * lookup is logged and returned as a one-element list whose entry is named after the error, so
 * callers receive the failure as an entry instead of an exception. Reading text, recording use,
 * deleting and saving go straight to the accessor, and a null or -1 id counts as no template.
 */
package ca.ralvivio.ofys.data.dataaccess.client;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.template.ITemplateAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TemplateAccessorClient {
	private static final Logger logger = Logger.getLogger( TemplateAccessorClient.class.getName() );
	private final ITemplateAccessor accessor;
	
	public TemplateAccessorClient() {
		accessor = Application.get().getDataAccessors().getTemplateAccessor();
	}

	public List<XTemplate> getAll(XCompletionProposalType type) {
		// Overloads that take a proposal type convert it to its integer value, and a null type is
		// passed on as null.
		return getAll( type == null ? null : Integer.valueOf(type.getValue()) );
	}
	
	public List<XTemplate> getAll( Integer type ) {
		List<XTemplate> list;
		try {
			list = accessor.getAll( type );
		} catch( Exception e) {
			logger.log( Level.SEVERE, "Failed to find template with type=" + type, e);
			// The fallback entry takes the error message as its name and has empty text; for
			// example, a timeout wrapped in an exception with no message shows the timeout's
			// message.
			XTemplate template = new XTemplate();
			template.setName( getMessage(e));
			template.setText( "" );
			list = new ArrayList<>(1);
			list.add( template );
		}
		return list;
	}
	
	public List<XTemplate> find(XCompletionProposalType type, String text) {
		return findForType( type == null ? null : Integer.valueOf( type.getValue() ), text);
	}
	
	public List<XTemplate> find(int type, String text) {
		return findForType( Integer.valueOf( type ), text );
	}
	
	/**
	 * Scopes the search to the session's current user, so a session with a user must exist before
	 * this is called; the user id goes to the accessor as the first argument.
	 */
	private List<XTemplate> findForType(Integer type, String text) {
		text = StringUtils.NormalizeToLowercase(text);
		Integer user = Application.get().getGlobalInstances().getSession().getUser().getId();
		List<XTemplate> list;
		try {
			 list = accessor.list( user, type, text );
		} catch( Exception e) {
			logger.log( Level.SEVERE, "Failed to find template with type=" + type + ",text=" + text, e);
			XTemplate template = new XTemplate();
			template.setName( getMessage(e));
			template.setText( "" );
			list = new ArrayList<>(1);
			list.add( template );
		}
		return list;
	}
	
	public List<XTemplate> findLastUsed( XCompletionProposalType type, String text) {
		return findLastUsed( type == null ? null : Integer.valueOf(type.getValue() ), text);
	}
	
	/**
	 * Unlike findForType, no user id is sent, and the third accessor argument is always null.
	 */
	public List<XTemplate> findLastUsed( Integer type, String text) {
		text = StringUtils.NormalizeToLowercase(text);
		List<XTemplate> list;
		try {
			 list = accessor.listLastUsed( type , text, null);
		} catch( Exception e) {
			logger.log( Level.SEVERE, "Failed to find template with type=" + type + ",text=" + text, e);
			XTemplate template = new XTemplate();
			template.setName( getMessage(e));
			template.setText( "" );
			list = new ArrayList<>(1);
			list.add( template );
		}
		return list;
	}
	
	/**
	 * Uses the accessor's e-form listing with the anchor type and normalized text, passing null as
	 * the third argument.
	 */
	public List<XTemplate> findOneListGrouping( Integer typeAncre, String text) {
		text = StringUtils.NormalizeToLowercase(text);
		List<XTemplate> list = null;
		try {
			 list = accessor.listForEform( typeAncre , text, null);
		} catch( Exception e) {
			logger.log( Level.SEVERE, "Failed to find template with type=" + typeAncre + ",text=" + text, e);
			XTemplate template = new XTemplate();
			template.setName( getMessage(e));
			template.setText( "" );
			list = new ArrayList<>(1);
			list.add( template );
		}
		return list;
	}
	
	public List<XTemplate> findMostUsed( XCompletionProposalType type, String text) {
		return findMostUsed( type == null ? null : Integer.valueOf(type.getValue()), text, null, null );
	}
	
	/**
	 * Limit and offset go to the accessor unchanged; the two-argument overload passes null for
	 * both.
	 */
	public List<XTemplate> findMostUsed( Integer type, String text, Integer limit, Integer offset) {
		text = StringUtils.NormalizeToLowercase(text);
		List<XTemplate> list;
		try {
			 list = accessor.listMostUsed( type, text, limit, offset );
		} catch( Exception e) {
			logger.log( Level.SEVERE, "Failed to find template with type=" + type + ",text=" + text, e);
			XTemplate template = new XTemplate();
			template.setName( getMessage(e));
			template.setText( "" );
			list = new ArrayList<>(1);
			list.add( template );
		}
		return list;
	}
	
	public List<XTemplate> findMostUsedClient( XCompletionProposalType type, String text) {
		return findMostUsedClient( type == null ? null : Integer.valueOf(type.getValue()), text, null, null );
	}
	
	public List<XTemplate> findMostUsedClient( Integer type, String text, Integer limit, Integer offset) {
		text = StringUtils.NormalizeToLowercase(text);
		List<XTemplate> list;
		try {
			 list = accessor.listMostUsedClient( type, text, limit, offset );
		} catch( Exception e) {
			logger.log( Level.SEVERE, "Failed to find template with type=" + type + ",text=" + text, e);
			XTemplate template = new XTemplate();
			template.setName( getMessage(e));
			template.setText( "" );
			list = new ArrayList<>(1);
			list.add( template );
		}
		return list;
	}
	
	public List<XTemplate> findMostUsedGlobal( XCompletionProposalType type, String text) {
		return findMostUsedGlobal( type == null ? null : Integer.valueOf(type.getValue()), text, null, null );
	}
	
	public List<XTemplate> findMostUsedGlobal( Integer type, String text, Integer limit, Integer offset) {
		text = StringUtils.NormalizeToLowercase(text);
		List<XTemplate> list;
		try {
			 list = accessor.listMostUsedGlobal( type, text, limit, offset );
		} catch( Exception e) {
			logger.log( Level.SEVERE, "Failed to find template with type=" + type + ",text=" + text, e);
			XTemplate template = new XTemplate();
			template.setName( getMessage(e));
			template.setText( "" );
			list = new ArrayList<>(1);
			list.add( template );
		}
		return list;
	}

	/**
	 * A null or -1 id yields an empty string without any call. Otherwise the id is passed as the
	 * accessor's first list argument, and the first result's text is returned, or null when the
	 * list is empty.
	 */
	public String getText( Integer id ) {
		if (id == null || id == -1) {
			return "";
		}
		List<XTemplate> list;
		list = accessor.list( id, null, null );
		return list.size() == 0 ? null : list.get(0).getText();
	}
	
	public void use( Integer id ) {
		if (id == null || id == -1) {
			return; // rien a mettre jour
		}
		accessor.use( id );
	}
	
	public void delete( Integer id ) {
		if (id == null || id == -1) {
			return; // rien a mettre jour
		}
		accessor.delete( id );
	}
	
	public XTemplate save( XTemplate template ) {
		ReturnObject response = accessor.save( template );
		return (XTemplate) response.getObj();
	}
	
	/**
	 * Walks down the cause chain to the first throwable that has a localized message; for example,
	 * a message-less exception wrapping one whose message is "timeout" yields "timeout", and
	 * "Erreur" is returned when none has a message.
	 */
	private static String getMessage( Throwable e) {
		while (e != null && e.getLocalizedMessage() == null) {
			e = e.getCause();
		}
		return e == null ? "Erreur" : e.getLocalizedMessage();
	}
}
