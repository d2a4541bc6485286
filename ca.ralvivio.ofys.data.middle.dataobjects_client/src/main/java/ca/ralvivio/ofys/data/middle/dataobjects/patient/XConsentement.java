/*
 * Models one consent that lets a user (idUserAnchor) act on a patient's data (idPatientAnchor),
 * with a bitmask of granted rights in droits and a validity window from datetimeStart to
 * datetimeEnd. Every rights check needs both the requested bits set in droits and isActive()
 * returning true, so getDroitsText, hasRight and the hasRightX methods all depend on the same
 * cached active flag. The static RIGHT_ constants give one bit per right, and the static rights
 * list pairs each bit with its label, sorted by a display rank. Unset numeric fields hold -1,
 * which the Integer getters turn into null and the Integer setters turn back into -1.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.JoinList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class XConsentement extends EditableDataObject {
	
	/**
	 * Pairs one right bit with its label and a display rank. Equality and ordering use only the
	 * rank, so two entries with the same order count as equal even if their bits differ.
	 */
	public static class Rights implements Comparable<Rights> {
		/**
		 * Display rank used by compareTo. The values run from 1 to 0x14 with gaps and do not
		 * follow the bit order of the rights.
		 */
		final int order;
		final int right;
		final String texte;
		
		public Rights (int order,
					   int value,
					   String texte) {
			this.order = order;
			this.right = value;
			this.texte = texte;
		}
		
		public final int getRight () {
			return this.right;
		}
		
		public final String getTexte () {
			return this.texte;
		}

		@Override
		public boolean equals (Object o) {
			if (o == null)
				return false;
			
			if (o instanceof Rights) {
				return this.order == ((Rights)o).order;
			}
			
			return false;
		}
		
		@Override
		public int compareTo (Rights o) {
			// Returns 1, 0 or -1, ordering entries by ascending rank.
			return
					(this.order > o.order) ? 1 : (this.order < o.order) ? -1 : 0; 
		}
		
	}
	
	/**
	 * Persistent field names, in order: id, version, the two anchors, the rights mask and the
	 * validity bounds; version is not declared in this class.
	 */
	public static String[] fields = new String[] {
			"id", "version",
			"idPatientAnchor",
			"idUserAnchor",
			"droits",
			"datetimeStart", "datetimeEnd"
	};

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each constant parses a binary string, giving one bit per right: "1" is 1, "10" is 2, and
	 * "1000000000" (RIGHT_BILLING) is 512. Rights therefore combine with | and are tested with &.
	 */
	public final static int RIGHT_PATIENT        = Integer.parseInt ("1", 2);
	public final static int RIGHT_COMMUNICATION  = Integer.parseInt ("10", 2);
	public final static int RIGHT_ADDRESS        = Integer.parseInt ("100", 2);
	public final static int RIGHT_PATIENT_OTHER  = Integer.parseInt ("1000", 2);
	public final static int RIGHT_DOSSIER        = Integer.parseInt ("10000", 2);
	public final static int RIGHT_LABO           = Integer.parseInt ("100000", 2);
	public final static int RIGHT_DOCUMENT       = Integer.parseInt ("1000000", 2);
	public final static int RIGHT_EFORM          = Integer.parseInt ("10000000", 2);
	public final static int RIGHT_RDVS           = Integer.parseInt ("100000000", 2);
	public final static int RIGHT_BILLING        = Integer.parseInt ("1000000000", 2);
	
	/**
	 * Labels are fetched from Messages once, when the class loads, and are shared by the rights
	 * list and getDroitsText.
	 */
	private final static String rightPatient       = Messages.getString ("RIGHT_PATIENT");
	private final static String rightComm          = Messages.getString ("RIGHT_COMMUNICATION");
	private final static String rightAddress       = Messages.getString ("RIGHT_ADDRESS");
	private final static String rightPatientOther  = Messages.getString ("RIGHT_PATIENT_OTHER");
	private final static String rightDossier       = Messages.getString ("RIGHT_DOSSIER");
	private final static String rightLabo          = Messages.getString ("RIGHT_LABO");
	private final static String rightDocument      = Messages.getString ("RIGHT_DOCUMENT");
	private final static String rightEForm         = Messages.getString ("RIGHT_EFORM");
	private final static String rightRdvs          = Messages.getString ("RIGHT_RDVS");
	private final static String rightBilling       = Messages.getString ("RIGHT_BILLING");
	
	/**
	 * Shared, mutable list of all ten rights, filled once by the static block. After sorting, the
	 * ranks put RIGHT_PATIENT, RIGHT_COMMUNICATION, RIGHT_ADDRESS, RIGHT_PATIENT_OTHER,
	 * RIGHT_RDVS, RIGHT_BILLING, RIGHT_EFORM, RIGHT_DOCUMENT, RIGHT_LABO and RIGHT_DOSSIER in that
	 * order.
	 */
	public final static List<Rights> rights = new ArrayList<Rights> ();
	
	static {
		XConsentement.rights.add (new Rights (0x1, RIGHT_PATIENT, rightPatient));
		XConsentement.rights.add (new Rights (0x2, RIGHT_COMMUNICATION, rightComm));
		XConsentement.rights.add (new Rights (0x3, RIGHT_ADDRESS, rightAddress));
		XConsentement.rights.add (new Rights (0x4, RIGHT_PATIENT_OTHER, rightPatientOther));

		XConsentement.rights.add (new Rights (0x5, RIGHT_RDVS, rightRdvs));
		XConsentement.rights.add (new Rights (0x6, RIGHT_BILLING, rightBilling));
		
		XConsentement.rights.add (new Rights (0x8, RIGHT_EFORM, rightEForm));
		
		XConsentement.rights.add (new Rights (0xc, RIGHT_DOCUMENT, rightDocument));

		XConsentement.rights.add (new Rights (0xf, RIGHT_LABO, rightLabo));

		XConsentement.rights.add (new Rights (0x14, RIGHT_DOSSIER, rightDossier));

		// The entries are already added in rank order; the sort keeps the list ordered even if an
		// entry is later inserted out of place.
		Collections.sort (XConsentement.rights);
	}
	
    /**
     * An id of -1 means no id has been assigned, and it is returned as null.
     */
    @Override
    public final Integer getId() {
        return this.id == -1 ? null : new Integer (this.id);
    }

    @Override
    public final void setId(Integer id) {
        // Unlike the int overload, this setter does not call setUpdated.
        this.id = id == null ? -1 : id.intValue ();
    }

    public final Integer getIdPatientAnchor() {
        return this.idPatientAnchor == -1 ? null : new Integer (this.idPatientAnchor);
    }

    /**
     * Null maps back to the -1 sentinel, and any call marks the object updated.
     */
    public final void setIdPatientAnchor(Integer idPatientAnchor) {
        this.idPatientAnchor = idPatientAnchor == null ? -1 : idPatientAnchor.intValue ();
        this.setUpdated ();
    }

    public final Integer getIdUserAnchor() {
        return this.idUserAnchor == -1 ? null : new Integer (this.idUserAnchor);
    }

    public final void setIdUserAnchor(Integer idUserAnchor) {
        this.idUserAnchor = idUserAnchor == null ? -1 : idUserAnchor.intValue ();
        this.setUpdated ();
    }

    public final Long getDatetimeStart() {
        return this.datetimeStart == -1 ? null : new Long (this.datetimeStart);
    }

    public final void setDatetimeStart(Long datetimeStart) {
        this.datetimeStart = datetimeStart == null ? -1 : datetimeStart.longValue ();
        this.setUpdated ();
    }

    public final Long getDatetimeEnd() {
        return this.datetimeEnd == -1 ? null : new Long (this.datetimeEnd);
    }

    public final void setDatetimeEnd(Long datetimeEnd) {
        this.datetimeEnd = datetimeEnd == null ? -1 : datetimeEnd.longValue ();
        this.setUpdated ();
    }

    public final Integer getDroits() {
        return this.droits == -1 ? null : new Integer (this.droits);
    }

    public final void setDroits(Integer droit) {
        this.droits = droit == null ? -1 : droit.intValue ();
        this.setUpdated ();
    }

    /**
     * The primitive overloads store the value as given, so passing -1 has the same effect as
     * passing null to the Integer form.
     */
    public void setId (int id) {
        this.id = id;
        this.setUpdated ();
    }

    public void setIdPatientAnchor (int idPatientAnchor) {
        this.idPatientAnchor = idPatientAnchor;
        this.setUpdated ();
    }

    public void setIdUserAnchor (int idUserAnchor) {
        this.idUserAnchor = idUserAnchor;
        this.setUpdated ();
    }

    public void setDatetimeStart (long datetimeStart) {
        this.datetimeStart = datetimeStart;
        this.setUpdated ();
    }

    public void setDatetimeEnd (long datetimeEnd) {
        this.datetimeEnd = datetimeEnd;
        this.setUpdated ();
    }

    public void setDroits (int droits) {
        this.droits = droits;
        this.setUpdated ();
    }
	
	public int id = -1;
	public int idPatientAnchor = -1;
	public int idUserAnchor = -1;
	public long datetimeStart = -1;
	public long datetimeEnd = -1;
	/**
	 * Bitmask of RIGHT_ constants; -1 marks it as unset for getDroits.
	 */
	public int droits = -1;

	/**
	 * Lazy cache for isActive(). It is null until the first call and afterwards holds the computed
	 * result, which later setter calls leave unchanged.
	 */
	private Boolean isActive = null; // Only for performance reason!
		
	/**
	 * Generates copy of instance.
	 * @return Copy
	 */
	@Override
	public XConsentement clone() {
		// All copied fields are primitives or an immutable Boolean, so plain assignment gives an
		// independent copy. The cached active flag is carried over as well.
		XConsentement pc = (XConsentement) super.clone ();
		
		pc.id              = this.id;
		pc.idPatientAnchor = this.idPatientAnchor;
		pc.idUserAnchor    = this.idUserAnchor;
		pc.datetimeStart   = this.datetimeStart;
		pc.datetimeEnd     = this.datetimeEnd;
		pc.droits          = this.droits;
		pc.isActive        = this.isActive;
		
		return pc;	
	}

    @Override
	public boolean equals (Object o) {
		
		// Objects with an id compare by hashCode, which depends only on the id. Two instances with
		// the same id are therefore equal whatever their rights or dates, while objects without an
		// id fall back to the superclass.
		if (o instanceof XConsentement) {
			if (this.getId () == null)
				return super.equals (o);
			else	
				return this.hashCode () == o.hashCode ();
		} else {
			return false;
		}
		
    }

	@Override
	public int hashCode () {
		int h;
		
		// With an id, the hash comes from the class name joined to the id: for example, id 42
		// hashes the string "XConsentement42". Without an id, the superclass hash is used.
		if (this.getId () == null)
			h = super.hashCode ();
		else
			h = 
					(
							"XConsentement" +
							this.getId ().hashCode ()
					).hashCode ();
		
		return h;
	}
    
    /**
     * Retourne un texte pour tous les droits.
     * @return Un texte
     */
    public final String getDroitsText () {
        // Collects the label of each held, active right in the same order as the sorted rights
        // list, then joins them with ", ". An inactive consent or an empty mask produces the join
        // of an empty list.
        List<String> l = new ArrayList<String> ();
        
        if (this.hasRightPatient ())
            l.add (rightPatient);
        
    	if (this.hasRightComm ())
        	l.add (rightComm);

    	if (this.hasRightAddres ())
        	l.add (rightAddress);

    	if (this.hasRightPatientOther ())
        	l.add (rightPatientOther);

    	if (this.hasRightRdvs ())
        	l.add (rightRdvs);

    	if (this.hasRightBilling ())
        	l.add (rightBilling);

    	if (this.hasRightEForm ())
        	l.add (rightEForm);

    	if (this.hasRightDocument ())
        	l.add (rightDocument);

    	if (this.hasRightLabo ())
        	l.add (rightLabo);

    	if (this.hasRightDossier ())
        	l.add (rightDossier);

        return new JoinList (", ", l).toString ();
    }

    /**
     * Ajoute la droit au contentement de son interlocuteur.
     * @param r
     */
    public void addRight (int r) {
        // OR sets the given bits without touching the others; for example, droits 1 with r 32
        // becomes 33.
        this.droits |= r;
        this.setUpdated ();
    }

    /**
     * Retire le droit au contentement de son interlocuteur.
     * @param r
     */
    public void removeRight (int r) {
        // AND with the complement clears only the bits in r; for example, droits 33 with r 1
        // becomes 32.
        this.droits &= ~r;
        this.setUpdated ();
    }

	/**
	 * Vrai si tous les bits du droit sont présents et que le consentement est actif.
	 * 
	 * @param right
	 */
    public boolean hasRight (int right) {
    	// Every bit of right must be present. With right = RIGHT_LABO | RIGHT_DOCUMENT (96) and
    	// droits 32, 32 & 96 is 32, not 96, so the result is false. The mask test runs first, so
    	// isActive() and its cache are reached only when the bits match.
    	return
    		((this.droits & right) == right) &&
    		this.isActive ()
    		;
    }
	
	/**
	 * Each hasRightX method is hasRight applied to its fixed constant.
	 */
	public boolean hasRightPatient () {
		return
				((this.droits & XConsentement.RIGHT_PATIENT) == XConsentement.RIGHT_PATIENT) &&
				this.isActive ()
				;
	}

	public boolean hasRightComm () {
		return
				((this.droits & XConsentement.RIGHT_COMMUNICATION) == XConsentement.RIGHT_COMMUNICATION) &&
				this.isActive ()
				;
	}

	public boolean hasRightAddres () {
		return
				((this.droits & XConsentement.RIGHT_ADDRESS) == XConsentement.RIGHT_ADDRESS) &&
				this.isActive ()
				;
	}

	public boolean hasRightPatientOther () {
		return
				((this.droits & XConsentement.RIGHT_PATIENT_OTHER) == XConsentement.RIGHT_PATIENT_OTHER) &&
				this.isActive ()
				;
	}

	public boolean hasRightDossier () {
		return
				((this.droits & XConsentement.RIGHT_DOSSIER) == XConsentement.RIGHT_DOSSIER) &&
				this.isActive ()
				;
	}

	public boolean hasRightLabo () {
		return
				((this.droits & XConsentement.RIGHT_LABO) == XConsentement.RIGHT_LABO) && 
				this.isActive ()
				;
	}

	public boolean hasRightDocument () {
		return
				((this.droits & XConsentement.RIGHT_DOCUMENT) == XConsentement.RIGHT_DOCUMENT) &&
				this.isActive ()
				;
	}

	public boolean hasRightEForm () {
		return
				((this.droits & XConsentement.RIGHT_EFORM) == XConsentement.RIGHT_EFORM) &&
				this.isActive ()
				;
	}

	public boolean hasRightRdvs () {
		return
				((this.droits & XConsentement.RIGHT_RDVS) == XConsentement.RIGHT_RDVS) &&
				this.isActive ()
				;
	}

	/**
	 * Because this method is private, the billing right can be checked from outside only through
	 * hasRight(RIGHT_BILLING).
	 */
	private boolean hasRightBilling () {
		return
				((this.droits & XConsentement.RIGHT_BILLING) == XConsentement.RIGHT_BILLING) &&
				this.isActive ()
				;
	}
	
	/**
	 * Retourne vrai si le patient (interlocutuer) est acutellement autorisé par le patient.
	 * 
	 * @return
	 */
	public boolean isActive () {
		if (this.isActive == null) {
			// The current clock is read only on the first call; later calls return the cached
			// result.
			long t = Calendar.getInstance ().getTimeInMillis ();
			
			// Both values are epoch milliseconds. The consent is active when the start is strictly
			// before now and the end is either unset (-1) or strictly after now. An unset start of
			// -1 lies before any current time, so it counts as started.
			this.isActive = 
					(this.datetimeStart < t)
					&&
					((this.datetimeEnd == -1) || (this.datetimeEnd > t))
					;
			
		}
		return this.isActive;
	}

	/**
	 * main method that starts the program
	 * @param args as the arguments from the command line
	 */
	public static void main (String[] args) {
		// Prints the bit tests for a series of masks. Each call after the first leaves out the
		// right or rights named in its label, so those lines should print false. RIGHT_BILLING is
		// neither included in any mask nor printed.
		XConsentement.sayRights (
				"ALL",
				
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER
				| RIGHT_LABO | RIGHT_DOCUMENT | RIGHT_EFORM | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_PATIENT",
				
				RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER 
				| RIGHT_LABO | RIGHT_DOCUMENT | RIGHT_EFORM | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_COMMUNICATION",
				
				RIGHT_PATIENT | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER
				| RIGHT_LABO | RIGHT_DOCUMENT | RIGHT_EFORM | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_ADDRESS",
				
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER
				| RIGHT_LABO | RIGHT_DOCUMENT | RIGHT_EFORM | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_PATIENT_OTHER",
				
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_DOSSIER
				| RIGHT_LABO | RIGHT_DOCUMENT | RIGHT_EFORM | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_DOSSIER",
				
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER
				| RIGHT_LABO | RIGHT_DOCUMENT | RIGHT_EFORM | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_LABO",
				
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER 
				| RIGHT_DOCUMENT | RIGHT_EFORM | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_DOCUMENT",
				
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER 
				| RIGHT_LABO | RIGHT_EFORM | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_EFORM",
				
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER 
				| RIGHT_LABO | RIGHT_DOCUMENT | RIGHT_RDVS
				);
		
		XConsentement.sayRights (
				"RIGHT_RDVS",
				
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER 
				| RIGHT_LABO | RIGHT_DOCUMENT | RIGHT_EFORM 
				);
		
		// Leaves out both RIGHT_DOCUMENT and RIGHT_LABO, so two lines should print false.
		XConsentement.sayRights (
				"RIGHT_DOCUMENT & RIGHT_LABO",
	
				RIGHT_PATIENT | RIGHT_COMMUNICATION | RIGHT_ADDRESS | RIGHT_PATIENT_OTHER | RIGHT_DOSSIER
				| RIGHT_EFORM | RIGHT_RDVS
				);
	}
	
	/**
	 * print full right info
	 * @param name
	 * @param value as the value of the data
	 */
	private static void sayRights(String name, int value) {
		// Prints the raw mask and its label, then one true/false line per right showing whether
		// all of that right's bits are in value.
		System.out.println (value + "=Devrait être false: " + name);
		System.out.println ("RIGHT_PATIENT:" + ((value & RIGHT_PATIENT) == RIGHT_PATIENT));
		System.out.println ("RIGHT_COMMUNICATION:" + ((value & RIGHT_COMMUNICATION) == RIGHT_COMMUNICATION));
		System.out.println ("RIGHT_ADDRESS:" + ((value & RIGHT_ADDRESS) == RIGHT_ADDRESS));
		System.out.println ("RIGHT_PATIENT_OTHER:" + ((value & RIGHT_PATIENT_OTHER) == RIGHT_PATIENT_OTHER));
		System.out.println ("RIGHT_DOSSIER:" + ((value & RIGHT_DOSSIER) == RIGHT_DOSSIER));
		System.out.println ("RIGHT_LABO:" + ((value & RIGHT_LABO) == RIGHT_LABO));
		System.out.println ("RIGHT_DOCUMENT:" + ((value & RIGHT_DOCUMENT) == RIGHT_DOCUMENT));
		System.out.println ("RIGHT_EFORM:" + ((value & RIGHT_EFORM) == RIGHT_EFORM));
		System.out.println ("RIGHT_RDVS:" + ((value & RIGHT_RDVS) == RIGHT_RDVS));
	}

}
