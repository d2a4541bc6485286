/*
 * Turns one lab result file into a view model for the dashboard. The data comes either from a
 * single recipient record or from a flat transfer object whose recipient rows and result rows
 * arrive as strings split on one separator character. For the flat form, each recipient row
 * becomes a CLaboProf. Status flags are merged per professional, so each flag stays only on the
 * first row that brings it. Rows of the current text get SEEN or UNSEEN forced from their seen
 * time, and clones are taken for the active and the selected professional. Result rows become
 * CLaboStructure lists sorted by name.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CLaboFile  implements Serializable {
	private static final long serialVersionUID = 6259815403548949473L;
	
	
	public final String className = CLaboFile.class.getSimpleName();
	/**
	 * Set from Utils.getNewAtomicInteger by both parsing constructors; the empty constructor
	 * leaves it at 0.
	 */
	public int uid;
	public Integer id, idText, idPatient;	
	public String req, str, strWithPat;
	public int flag;
	public String date;
	public String entryDate;
	public String labNo;
	
	public List<CLaboProf> profs = new ArrayList<>();
	public String statsTests;
	/**
	 * Each list stays null when the matching source array is null.
	 */
	public List<CLaboFile.CLaboStructure> lstNs, lstAbns, lstVeryAbns;
	public boolean hasUnRes = false, hasNote = false;
	public String notValidated, note, notesHistory;
	/**
	 * These hold clones made in setSeenUnseenStatusAndSelectedProf, so they are separate objects
	 * from the entries kept in profs.
	 */
	public CLaboProf activeProf, selectedProf;
	public CPatient patient;
	public List<CAppointment> futurApts;
	public List<CAttenteResultats> attentes;
	/**
	 * Left null when the file has no appointments; otherwise exactly one of the three "only/and"
	 * flags is true whenever appTodayOrFutur is true.
	 */
	public Boolean appTodayOrFutur, appHasOnlyToday, appHasOnlyFutur, appHasTodayAndFutur;
	public Boolean fromSearch = false;
	public List<Integer> versionIds;
	
	public CLaboFile(XLaboResultsProfessionnal x){
		uid = Utils.getNewAtomicInteger();
		id = null;
		this.idText = x.getLaboResults().getId();
		idPatient = x.getIdPatient();
		req = x.getLaboResults().getRequests(); 
		str = null;
		strWithPat = null ;
		this.date = null;
		entryDate = null;
		labNo = null;
		boolean seen = false;
		// hasNote is true here only when both the note history and the note are non-empty.
		hasNote = StringUtils.isNotEmpty(x.getNotesHistory()) && StringUtils.isNotEmpty(x.getNote());
		note = x.getNote();
		notesHistory = x.getNotesHistory();
		CLaboProf clp = new CLaboProf(x.getId(), x.getProfessionnal().getId(), x.getSeenDatetime(), x.getSignedDatetime(), idText,x.getNote());
		// The record's status goes into both st and activeSt, so they start equal.
		clp.getStatus().addAll(x.getStatus());
		clp.activeSt.addAll(clp.getStatus());
		Integer activeIdProf = x.getProfessionnal().getId();
		if (clp.idText.intValue() == idText.intValue()){
			if (clp.seenDatetime != null) seen = true;
			activeProf = clp;
			selectedProf = clp;
			// The active id is passed as active, selected and row id, so activeProf and
			// selectedProf set just above are replaced by clones once SEEN/UNSEEN is applied.
			setSeenUnseenStatusAndSelectedProf(activeIdProf,
					activeIdProf, seen, activeIdProf, clp);
		}
		
	}

	public CLaboFile(final XLaboFile x, Integer activeIdProf, Integer selectedIdProf){
		this.uid = Utils.getNewAtomicInteger();
		this.id = x.idFile;
		this.idText = x.idText;
		this.idPatient = x.idPat;
		this.req = x.req; 
		this.str = x.str;
		this.strWithPat = x.strWithPat;
		this.flag = x.flag;
		this.date = x.date;
		this.entryDate = x.entryDate;
		this.labNo = x.labNo;
		this.hasUnRes = x.hasUnRes;
		if (x.patient != null){
			this.patient = CPatient.c(x.patient);
		}
		
		// A when of 0 counts as today and above 0 as future; for example whens {0, 3} set
		// appTodayOrFutur and appHasTodayAndFutur true and both "only" flags false.
		if (x.futurApts!=null && !x.futurApts.isEmpty()){
			this.futurApts = new ArrayList<>(x.futurApts.size());
			boolean hasToday = false;
			boolean hasFutur = false;
			for (XAppointment xApt : x.futurApts){
				CAppointment cApt = new CAppointment(xApt);
				this.futurApts.add(cApt);
				hasToday = hasToday || cApt.when==0;
				hasFutur = hasFutur || cApt.when>0;
			}

			this.appTodayOrFutur = hasToday || hasFutur;
			this.appHasOnlyFutur = !hasToday && hasFutur;
			this.appHasOnlyToday = hasToday && !hasFutur;
			this.appHasTodayAndFutur = hasToday && hasFutur;
		}
		
		if (x.attente!=null && !x.attente.isEmpty()){
			this.attentes = new ArrayList<>(x.attente.size());
			for (XAttenteResultats xAtt : x.attente){
				CAttenteResultats cAtt = new CAttenteResultats(xAtt);
				this.attentes.add(cAtt);
			}
		}

		boolean globalSeen = false;
		
		// For each professional, holds the union of the flags decoded from all their rows so far;
		// it drives the deduplication below and the final status of the active and selected
		// clones.
		Map<Integer, EnumSet<XLaboResultsProfessionnalStatus>> mapProfStatus = new HashMap<Integer, EnumSet<XLaboResultsProfessionnalStatus>>(); // idProf, status
			
		if (x.profs!=null){
			// With no selected professional given, the selected clone follows the active one.
			if (selectedIdProf == null) selectedIdProf = activeIdProf;
			for (String pp : x.profs) {
				boolean seen = false;
				// id, idProfessionnal, status, seenDatetime, signedDatetime, idLaboResults, note
				String[] p = pp.split("(\u0131)"); 

				Integer idProf = Integer.valueOf(p[1]);
				Long seenDt = null;
				// An empty field or -1 both give a null time.
				if (p[3].length()> 0){
					seenDt = Long.valueOf(p[3]);
					seenDt = (seenDt==-1) ? null : seenDt;
				}
				Long signedDt = null;
				if (p[4].length() > 0){
					signedDt = Long.valueOf(p[4]);
					signedDt = (signedDt==-1) ? null : signedDt;
				}
				Integer idText = Integer.valueOf(p[5]);
				// String.split drops trailing empty strings, so a row with an empty note has only
				// six fields; hasNote becomes true once any row carries a non-empty note.
				this.hasNote = this.hasNote 
				|| (p.length > 6 && StringUtils.isNotEmpty(p[6]));
				CLaboProf clp = new CLaboProf(Integer.valueOf(p[0]), idProf, seenDt, signedDt, idText, p.length > 6? p[6]: null);
				EnumSet<XLaboResultsProfessionnalStatus> st = EnumWithValueFactory.fromSet(XLaboResultsProfessionnalStatus.class, Integer.valueOf(p[2]));
				// s'il y a une date de vue, le doc n'est pas considéré non lu --> enlève UNSEEN
				if(clp.seenDatetime != null && st.contains(XLaboResultsProfessionnalStatus.UNSEEN)){
					st.remove(XLaboResultsProfessionnalStatus.UNSEEN);
				}
				// activeSt keeps the full decoded set for this row, before flags already seen for
				// the same professional are taken out.
				clp.activeSt.addAll(st);
				// Example: a professional's first row decodes {SEEN} and is stored in the map; a
				// second row that also decodes {SEEN} has SEEN removed, so only the first row
				// shows it.
				if(mapProfStatus.containsKey(idProf)){
					EnumSet<XLaboResultsProfessionnalStatus> s = mapProfStatus.get(idProf);
					EnumSet<XLaboResultsProfessionnalStatus> stToRemove = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
					for(XLaboResultsProfessionnalStatus en : st){
						if(s.contains(en)){
							stToRemove.add(en);
						}
						else{

							s.add(en);
						}
					}
					st.removeAll(stToRemove);
				}
				else{
					mapProfStatus.put(idProf, st);
				}				
				
				clp.st.addAll(st);
				// Only rows of the current text get SEEN/UNSEEN forced and can become the active
				// or selected clone; globalSeen records whether any of them has a seen time.
				if (clp.idText.intValue() == this.idText.intValue()){
					if (clp.seenDatetime != null) {
						seen = true;
						globalSeen = true;
					}
					
					setSeenUnseenStatusAndSelectedProf(activeIdProf,
							selectedIdProf, seen, idProf, clp);
				}
				// autre version: s'il y a une date de vue, enlève UNSEEN
				else if(clp.seenDatetime != null && clp.st.contains(XLaboResultsProfessionnalStatus.UNSEEN)){
					clp.st.remove(XLaboResultsProfessionnalStatus.UNSEEN);
				}
				this.profs.add(clp);
			}			
			// This must run after the loop, because setStatusToActiveLaboProf walks the complete
			// profs list.
			if(activeProf != null){
				setStatusToActiveLaboProf(activeProf, activeIdProf, mapProfStatus);
			}
			if(selectedProf != null){
				setStatusToActiveLaboProf(selectedProf, selectedIdProf, mapProfStatus);
			}
			// Sorted by descending row id; see compCLaboProf.
			Collections.sort(this.profs, compCLaboProf);
		}
		// Also set when x.profs is null, since globalSeen then stays false.
		if (!globalSeen) this.notValidated = "UNSEEN";
		
		
		// Each row must have eleven fields: an int, seven strings, an int id, a unique flag that
		// is true only for "1", and an int flag; a short row throws
		// ArrayIndexOutOfBoundsException.
		if (x.ns!=null){
			this.lstNs = new ArrayList<>();
			for (String pp : x.ns) {
				String[] p = pp.split("(\u0131)");
				lstNs.add(new CLaboStructure(Integer.parseInt(p[0]), p[1],p[2],p[3],p[4],p[5],p[6],p[7], Integer.parseInt(p[8]), p[9].equals("1"), Integer.parseInt(p[10])));
			}
			Collections.sort(lstNs);
			// Nulling the source array means a second CLaboFile built from the same XLaboFile gets
			// no normal results.
			x.ns = null;
		}
		
		// Parsed the same way as the normal results, then released from the source object.
		if (x.abns!=null){
			this.lstAbns = new ArrayList<>();
			for (String pp : x.abns) {
				String[] p = pp.split("(\u0131)");
				lstAbns.add(new CLaboStructure(Integer.parseInt(p[0]), p[1],p[2],p[3],p[4],p[5],p[6],p[7], Integer.parseInt(p[8]), p[9].equals("1"), Integer.parseInt(p[10])));
			}
			Collections.sort(lstAbns);
			x.abns = null;
		}
		// Same format and release as the two lists above.
		if (x.veryAbns!=null){
			this.lstVeryAbns = new ArrayList<>();
			for (String pp : x.veryAbns) {
				String[] p = pp.split("(\u0131)");
				lstVeryAbns.add(new CLaboStructure(Integer.parseInt(p[0]), p[1],p[2],p[3],p[4],p[5],p[6],p[7], Integer.parseInt(p[8]), p[9].equals("1"), Integer.parseInt(p[10])));
			}
			Collections.sort(lstVeryAbns);
			x.veryAbns = null;
		}
	}
	

	/**
	 * Adds the merged flags found under selectedIdProf to laboProf.st. It then clears st on every
	 * row of laboProf's professional and copies laboProf.st back only onto the row of the current
	 * text.
	 */
	public void setStatusToActiveLaboProf(CLaboProf laboProf, Integer selectedIdProf, Map<Integer, EnumSet<XLaboResultsProfessionnalStatus>> mapProfStatus){
		if(mapProfStatus.containsKey(selectedIdProf)){
			EnumSet<XLaboResultsProfessionnalStatus> statusActiveProf = mapProfStatus.get(selectedIdProf);
			laboProf.st.addAll(statusActiveProf);
		}
		
		for (CLaboProf clp : this.profs) {
			if(clp.idProf.intValue() == laboProf.idProf.intValue()){
				// On ne veut pas les statuss des lecture precedent
				clp.st.clear();
				if(clp.idText.intValue() == idText.intValue()){
					// Sinon, on reaffecte les statuss (s'il y a lieu)
					clp.st.addAll(laboProf.st);
				}
			}
		}
	}

	/**
	 * Leaves exactly one of SEEN and UNSEEN in clp.st. It then stores clones of clp as activeProf
	 * and/or selectedProf when its professional id matches.
	 */
	private void setSeenUnseenStatusAndSelectedProf(Integer activeIdProf,
			Integer selectedIdProf, boolean seen, Integer idProf, CLaboProf clp) {
		if (seen){
			if (!clp.st.contains(XLaboResultsProfessionnalStatus.SEEN)) clp.st.add(XLaboResultsProfessionnalStatus.SEEN);
			if (clp.st.contains(XLaboResultsProfessionnalStatus.UNSEEN)) clp.st.remove(XLaboResultsProfessionnalStatus.UNSEEN);
		} else {
			if (clp.st.contains(XLaboResultsProfessionnalStatus.SEEN)) clp.st.remove(XLaboResultsProfessionnalStatus.SEEN);
			if (!clp.st.contains(XLaboResultsProfessionnalStatus.UNSEEN)) clp.st.add(XLaboResultsProfessionnalStatus.UNSEEN);
		}
		if (idProf!=null){
			if (idProf.equals(activeIdProf)) activeProf = clp.clone();
			if (idProf.equals(selectedIdProf)) selectedProf = clp.clone();
		}
	}
	
	
	public CLaboFile() {
	}
	

	

	
	/**
	 * One recipient row. st is the status shown after merging across rows; activeSt is the decoded
	 * status before that merge. descr holds four display columns that line up with descrTitle.
	 */
	public static class CLaboProf {
		final Integer id, idProf, idText;
		final String note;
		public Long seenDatetime, signedDatetime;
		EnumSet<XLaboResultsProfessionnalStatus> st = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
		EnumSet<XLaboResultsProfessionnalStatus> activeSt = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
		
		public String title = Messages.getString("DESTINATAIRES");
		public String[] descr;
		public String[] descrTitle = {Messages.getString("PROFESSIONNEL"),Messages.getString("VU"),Messages.getString("SIGNE"), Messages.getString("NOTE") };

		public CLaboProf(Integer id, Integer idP, Long seen, Long signed, Integer idText, String n)
		{
			this.id = id;
			this.idProf = idP;
			this.idText = idText;
			// Both null and -1 mean the time is absent.
			this.seenDatetime = (seen==null || seen==-1) ? null : seen;
			this.signedDatetime = (signed==null || signed==-1) ? null : signed;
			if (StringUtils.isNotEmpty(n)){
				this.note = n;
			} else {
				this.note = null;
			}
			XBaseProfessionnal prof = null;
			// When the lookup throws, the name column shows "? ". When it returns null without
			// throwing, descr stays null.
			try {
				prof = Application.get().getPersonPluginController().getBaseProfessionnal(idP);
			} catch (Exception e) {
				this.descr = new String[]{"? " , seenDatetime==null ? "" : Utils.getDateTimeFromLong(seenDatetime), signedDatetime==null ? "" : Utils.getDateTimeFromLong(signedDatetime), note==null ? "" : note};
			}
			if (prof!=null){
				this.descr = new String[]{getdescName(prof) , seenDatetime==null ? "" : Utils.getDateTimeFromLong(seenDatetime), signedDatetime==null ? "" : Utils.getDateTimeFromLong(signedDatetime), note==null ? "" : note};
			}

		}

		private String getdescName(XBaseProfessionnal prof) {
			// The name column is the last name, a space and the first letter of the first name.
			return prof.getLastName() + " " + StringUtils.substring(prof.getFirstName(),0, 1);
		}
		
		public EnumSet<XLaboResultsProfessionnalStatus> getStatus() {
			return st;
		}
		
		@Override
		public CLaboProf clone(){
			CLaboProf c = new CLaboProf(this.id, this.idProf, this.seenDatetime, this.signedDatetime, this.idText, this.note);
			c.descr = this.descr;
			c.descrTitle = this.descrTitle;
			c.st = this.st.clone();
			c.activeSt = this.activeSt.clone();
			
			return c;
		}

	}

	/*
	 *  Got from x.ns, x.abns, x.veryAbns
	 */
	public static class CLaboStructure implements Comparable<CLaboStructure>{
		/**
		 * The constructor maps lc to l, cd to c, the sixth and seventh arguments to i and x, and
		 * flag to f; the getters below expose these under longer names.
		 */
		final int id, l;
		final String c, n, u, v, x, i;
		final boolean un;
		final int f;
		String d;
		public transient int d1970;

		public CLaboStructure(int lc, String cd, String n, String u, String v, String i, String x, String d, int id, boolean unique, int flag) {
			this.id = id;
			this.l = lc;
			this.c = cd;
			this.n = n;
			this.u  = u;
			this.v  = v;
			this.i  = i;
			this.un  = unique;
			this.x  = x;
			this.f   = flag;
			// A date of "-1" leaves d null and d1970 at 0. A non-numeric date prints the stack
			// trace and leaves them the same way. Otherwise the millis become a UTC day count and
			// a hyphen-formatted string.
			if (!"-1".equals(d))
				try {
					try {
						long l = Long.parseLong(d);
						LocalDate ld = LocalDate.fromTimeInMillisUTC(l);
						this.d1970 = ld.dayFrom1970;
						this.d = ld.formatHyphen();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} finally {
				}
		}
		public int getId() {
			return id;
		}
		public String getCode() {
			return c;
		}
		public int getLoincCode() {
			return l;
		}
		public String getName() {
			return n;
		}
		public String getUnite() {
			return u;
		}
		public String getValue() {
			return v;
		}
		public boolean isUnique() {
			return un;
		}
		public String getInferieurInterval() {
			return i;
		}
		public String getSuperieurInterval() {
			return x;
		}
		public String getDate() {
			return d;
		}
		public void setDate(String dt) {
			this.d = dt;
		}
		/**
		 * The three checks split f into 0, 1 and 2; any other value makes all three false.
		 */
		public boolean isNormal(){
			return this.f == 0;
		}
		public boolean isAbNormalNotCritical(){
			return this.f == 1;
		}
		public boolean isCritical(){
			return this.f == 2;
		}

		/**
		 * Orders by name, which is what Collections.sort uses for the three result lists.
		 */
		@Override
		public int compareTo(CLaboStructure o) {
			return this.n.compareTo(o.n);
		}
	}
	
	
	/**
	 * Orders by descending id, so every CLaboProf.id must be non-null.
	 */
	private static final Comparator<CLaboProf> compCLaboProf = new Comparator<CLaboProf>()
	{
		@Override
		public int compare(CLaboProf o1, CLaboProf o2)
		{
			return o2.id.compareTo(o1.id); 
		}
	};
	

}
