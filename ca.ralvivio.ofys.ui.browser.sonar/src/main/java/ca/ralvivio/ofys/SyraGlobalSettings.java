/*
 * Keeps the editor settings of one connection label behind a single shared instance, passing
 * ".syraGlobalEditor.xml", the label and "body" to MyDialogSettings. Defaults come from three
 * static key/value tables, which setDefaultValues writes in one pass. set stores one typed value
 * and saves right away.
 */
package ca.ralvivio.ofys;

import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;

import java.util.logging.Logger;

public class SyraGlobalSettings extends MyDialogSettings {
	protected static final Logger logger = Logger.getLogger(SyraGlobalSettings.class.getName());
	
	public static final String SHARE_DME 			= "share_dme";
	public static SyraGlobalSettings instance;
	public static SyraGlobalSettings getInstance(final String connLabel){
		// Only one instance is cached, and the label is compared with the addedPath held by the
		// parent class. Calling getInstance with "A", then "B", then "A" again builds three
		// objects, and each new one replaces the last.
		if(instance == null || !instance.addedPath.equals(connLabel)){
			instance = new SyraGlobalSettings(connLabel);
		}
		return instance;
	}
	
	private SyraGlobalSettings(final String addedPath) {
		super(".syraGlobalEditor.xml", addedPath,"body");
	}
	
	/** Permet de mettre toutes les valeurs par défaut **/
	public void setDefaultValues(){
		// Every default overwrites the value the key already holds. Nothing is saved here, so the
		// values stay unsaved until save runs, for example through set.
		for(ValStringDefaut v: STRING_VALUES){
			put(v.k, v.v);
		}
		for(ValIntDefaut v: INT_VALUES){
			put(v.k, v.v);
		}
		for(ValBolDefaut v: BOOL_VALUES){
			put(v.k, v.v);
		}
	}
	
	public static final ValStringDefaut[] STRING_VALUES = {
		new ValStringDefaut("share_motDePasse", 	"" ),
		new ValStringDefaut("share_port", 	        ""),
		new ValStringDefaut("syra_noAgence",        ""),	
		new ValStringDefaut("syra_userId",          ""),
		new ValStringDefaut("syra_userIdPswd",      ""),
		new ValStringDefaut("syra_userIdPswdDate",  ""),
		new ValStringDefaut("syra_idMach",          ""),	
		new ValStringDefaut("syra_idMachPswd",      ""),
		new ValStringDefaut("syra_idMachPswdDate",  "")	
	};
	public static final ValIntDefaut[] INT_VALUES = {
		new ValIntDefaut(SHARE_DME, 0)
	};
	public static final ValBolDefaut[] BOOL_VALUES = {
		new ValBolDefaut("share_shareConn", 		false),
		new ValBolDefaut("share_staticPort", 		false),
		new ValBolDefaut("share_needsPswd", 		false),
		new ValBolDefaut("show_news", 				true),
		new ValBolDefaut("envoi_tps_reel",			false)
	};
	
	public void set(String k, Object v){
		// Only Boolean, Integer and String values are stored. Any other type, or null, skips every
		// branch, but save still runs.
		if(v instanceof Boolean){
			put(k, (Boolean)v);
		}
		else if(v instanceof Integer){
			put(k, (Integer)v);
		}
		else if(v instanceof String){
			put(k, (String)v);
		}
		save();
	}
	public static class ValStringDefaut {
		public final String k;
		public final String v;
		public ValStringDefaut(final String k, final String value) {
			this.k = k;
			this.v = value;
		}
	}
	public static class ValIntDefaut {
		public final String k;
		public final Integer v;
		public ValIntDefaut(final String k, final Integer value) {
			this.k = k;
			this.v = value;
		}
	}
	public static class ValBolDefaut {
		public final String k;
		public final Boolean v;
		public ValBolDefaut(final String k, final Boolean value) {
			this.k = k;
			this.v = value;
		}
	}
}
