/*
 * Holds the filters for a message search (patient, ids, sender, recipient, send date range, search
 * text, dossier, mailbox, linked documents, type) along with offset and limit for paging. Setters
 * return this so calls can be chained, and some of them reshape their input: the date setter fills
 * in missing bounds and setSearchTexte normalizes the text. notValid rejects criteria that set
 * none of the main filters. evaluate holds the matching rule that equals runs in both directions,
 * and hashCode is built over the same fields, which leave out idPersonMailbox, hasLinkedDocs,
 * response and previous.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.chat;

import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.io.Serializable;
import java.util.Objects;

public final class XCourrielTexteCriteria implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public Integer idPatient;

	/**
	 * Compared as a set by evaluate and hashCode, so order and repeated values do not change
	 * equality.
	 */
	public IntList ids;

	public Integer fromPerson;

	public Integer toPerson;

	public LocalDateRange sendDateRange;

	public String searchText;

	public Integer dossier;

	public Integer idPersonMailbox;

	public Boolean hasLinkedDocs;
	
	/**
	 * offset and limit take part in equality, so the same filters at another page make a different
	 * criteria.
	 */
	public Integer offset;

    public Integer limit;

    public Integer response;

    public Integer previous;

    /**
     * Read by notValid, where null is handled the same way as 1.
     */
    public Integer type;
	
	   public XCourrielTexteCriteria() {
	    }
	   
	   /**
	    * Returns true in two cases: dossier 4 with a sender while type is null or 1, and criteria
	    * where dossier, toPerson, fromPerson, idPatient, searchText and sendDateRange are all
	    * null. Criteria that carry only ids, a mailbox or paging therefore count as not valid,
	    * while a searchText of "" counts as set.
	    */
	   public boolean notValid() {
        // type is tested for null before the comparison with 1 unboxes it; dossier 4, fromPerson 9
        // and type 2 fail this test and go on to the next one.
        if(new Integer(4).equals(dossier) && fromPerson != null && (type == null || type == 1)) {
            return true;
        }
        if(dossier == null && toPerson == null && fromPerson == null && idPatient == null && searchText == null && sendDateRange == null){
            return true;
        }
	       return false;
	    }

	    public XCourrielTexteCriteria setIdPatient(Integer idPatient) {
	        this.idPatient = idPatient;
	        return this;
	    }

	    public XCourrielTexteCriteria setFromPerson(Integer from) {
	        this.fromPerson = from;
	        return this;
	    }
	    
	 	/**
	 	 * Writes today into any null bound of the given range itself, so the caller's object
	 	 * changes too; evaluate later reads both bounds as LocalDate, and this keeps them from
	 	 * being null. The range itself must not be null.
	 	 */
	 	public XCourrielTexteCriteria setSendDateRange(LocalDateRange sendDateRange) {
	        if(sendDateRange.start == null) {
	            sendDateRange.start = LocalDate.today();
	        }
	        if(sendDateRange.end == null) {
	            sendDateRange.end = LocalDate.today();
	        }
	        this.sendDateRange = sendDateRange;
	        return this;
	    }
	    
 	
	    public XCourrielTexteCriteria setSearchTexte(String text) {
			// Text that is null or only whitespace is stored as "" rather than null.
			if(text != null && text.trim().length() > 0) {
				// After lowercase normalization, each run of one to three hyphens, commas,
				// semicolons or spaces becomes one space: "a, b" gives "a b", but "a -- b" matches
				// " --" and then " ", giving "a  b" with two spaces.
				this.searchText = StringUtils.NormalizeToLowercase(text).replaceAll("[-,; ]{1,3}", " ");
			}else {
				this.searchText = "";
			}
	        return this;
	    }
	    
	    public XCourrielTexteCriteria setToPerson(Integer to) {
	        this.toPerson = to;
	        return this;
	    }
	    
		public XCourrielTexteCriteria setLimit(Integer limit) {
	        this.limit = limit;
	        return this;
	    }

	    public XCourrielTexteCriteria setOffset(Integer value) {
	        this.offset = value;
	        return this;
	    }
	    
	    public XCourrielTexteCriteria setDossier(Integer value) {
	        this.dossier = value;
	        return this;
	    }
	    
		public XCourrielTexteCriteria setIdPersonMailbox(Integer idPersonMailbox) {
			this.idPersonMailbox = idPersonMailbox;
			return this;
		}	
	    
	    public XCourrielTexteCriteria setIds(IntList ids) {
	 	      this.ids = ids;
	 	      return this;
	 	}

		/**
		 * Stores the text as given, with none of the normalization or blank handling done by
		 * setSearchTexte.
		 */
		public XCourrielTexteCriteria setSearchText(String searchText) {
			this.searchText = searchText;
			return this;
		}

	public XCourrielTexteCriteria setHasLinkedDocs(Boolean hasLinkedDocs) {
			this.hasLinkedDocs = hasLinkedDocs;
			return this;
		}

	   public Integer getIdPatient() {
	        return this.idPatient;
	    }

	   public IntList getIds() {
	 	      return this.ids;
	 	    }
	    public Integer getFromPerson() {
	        return this.fromPerson;
	    }

	    public Integer getToPerson() {
	        return this.toPerson;
	    }

	    public LocalDateRange getSendDateRange() {
	        return this.sendDateRange;
	    }
	    
	    public String getSearchText() {
	 	      return this.searchText;
	 	    }
	    
	    public Integer getLimit() {
	        return this.limit;
	    }

	    public Integer getOffset() {
	        return this.offset;
	    }
	    
	    public Integer getDossier() {
	        return this.dossier;
	    }
	    
		public Integer getIdPersonMailbox() {
			return idPersonMailbox;
		}

		public Boolean getHasLinkedDocs() {
			return hasLinkedDocs;
		}

	    @Override
	    public String toString() {
	        // Dates appear as day counts since 1970, with "-" for a missing range or bound.
	        return "XCourrielTexteCriteria [idPatient=" + idPatient + ", from=" + fromPerson + ", to=" +  toPerson
	         + ", searchTexte=" + searchText  + ", type=" + type
	                + ", ids=[" + (this.ids == null ? "" : new JoinList(",", ids.toIntArray()).toString())
	                + "], dateRange=" + (sendDateRange == null ? "-" : (sendDateRange.start == null ? "-"
	                        : ((LocalDate) sendDateRange.start).dayFrom1970) + "|" + (sendDateRange.end == null ? "-" : ((LocalDate) sendDateRange.end).dayFrom1970))
	                + ", limit=" + limit + ", offset=" + offset + ", dossier=" + dossier + "]";
	    }
	    
	    /**
	     * Builds a key from the fields equals uses, minus limit and offset. Spaces are dropped
	     * from the search text, so "a b" and "ab" give the same key. ids are joined with "|" in
	     * list order, so [1,2] and [2,1] give different keys although equals treats them alike.
	     */
	    public String toStringForHash() {
	        return "xcr[idp" + idPatient + "fu" + 
	        fromPerson + "tu" + toPerson + "ds" + dossier + "st" + (searchText == null ? "" : searchText.replaceAll(" ", "")) + 
	        "t"+ type + 
	                "dr" + (sendDateRange == null ? "" : (sendDateRange.start == null ? "-" : ((LocalDate) sendDateRange.start).dayFrom1970) + "|"
	                        + (sendDateRange.end == null ? "-" : ((LocalDate) sendDateRange.end).dayFrom1970))
	                +  "ids" + (ids == null ? "" : new JoinList("|", ids.toIntArray())) + "]";
	    }

	    /**
	     * Each scalar field set on this object must match, and a null one matches anything, so the
	     * result is one-sided: with this.idPatient null and another.idPatient 5 it passes, and the
	     * reverse fails. ids, searchText and sendDateRange must instead be null on both sides or
	     * equal.
	     */
	    public boolean evaluate(XCourrielTexteCriteria another) {
	        if(another == null) {
	            return false;
	        }
	        if(idPatient != null && !idPatient.equals(another.idPatient)) return false;
	        if(fromPerson != null && !fromPerson.equals(another.fromPerson)) return false;
	        if(toPerson != null && !toPerson.equals(another.toPerson)) return false;
	        if(limit != null && !limit.equals(another.limit)) return false;
	        if(offset != null && !offset.equals(another.offset)) return false;
	        if(dossier != null && !dossier.equals(another.dossier)) return false;
	        if(type != null && !type.equals(another.type)) return false;
	        if(this.ids == null && another.ids != null || another.ids == null && this.ids != null) {
	            return false;
	        }
	        // Mutual containsAll compares ids as sets, so [1, 2, 2] and [2, 1] match.
	        if(this.ids != null && another.ids != null && (!this.ids.containsAll(another.ids) || !another.ids.containsAll(this.ids))) {
	            return false;
	        }
	        // Each side's text is checked against the other, so one null text and one non-null
	        // text fail in either direction.
	        if(this.searchText != null && !this.searchText.equals(another.searchText) || another.searchText != null && !another.searchText.equals(this.searchText)) {
	            return false;
	        }
	        if(sendDateRange == null && another.sendDateRange != null || another.sendDateRange == null && sendDateRange != null) {
	            return false;
	        }
	        if(sendDateRange != null && another.sendDateRange != null) {
	            // Both bounds of both ranges are cast to LocalDate and compared by day number;
	            // setSendDateRange ensures non-null bounds for ranges set through it.
	            if((((LocalDate) sendDateRange.start).dayFrom1970 != ((LocalDate) another.sendDateRange.start).dayFrom1970) || (((LocalDate) sendDateRange.end).dayFrom1970 != ((LocalDate) another.sendDateRange.end).dayFrom1970)){
	                return false;
	            }
	        }
	        return true;
	    }

	    /**
	     * Combines the fields compared by equals with the 31-multiplier pattern, using 0 for null.
	     * The ids are hashed as a set and the date range by its start and end days.
	     */
	    @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result
	                + ((fromPerson == null) ? 0 : fromPerson.hashCode());
	        result = prime * result
	                + ((idPatient == null) ? 0 : idPatient.hashCode());
	        result = prime * result
	        + ((toPerson == null) ? 0 : toPerson.hashCode());
	        result = prime * result
	        + ((limit == null) ? 0 : limit.hashCode());
	        result = prime * result
	        + ((offset == null) ? 0 : offset.hashCode());
	        result = prime * result
	        + ((dossier == null) ? 0 : dossier.hashCode());
	        result = prime * result
	        + ((type == null) ? 0 : type.hashCode());
	        result = prime * result
	        + ((searchText == null) ? 0 : searchText.hashCode());
	        // Hashing ids as an IntOpenHashSet ignores order and duplicates, in step with the
	        // containsAll comparison in evaluate.
	        result = prime * result
	        + ((ids == null) ? 0 : new IntOpenHashSet(ids).hashCode());
	        result = prime * result
	        + ((sendDateRange == null) ? 0 : Objects.hash(sendDateRange.start, sendDateRange.end));
	        return result;
	    }

	 
	    /**
	     * Requires the exact same class, then applies the matching rule of evaluate in both
	     * directions.
	     */
	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        
	        // Running evaluate both ways removes its one-sided null wildcard, so a null field
	        // equals only a null field.
	        return evaluate((XCourrielTexteCriteria)obj) && ((XCourrielTexteCriteria)obj).evaluate(this);
	    }

	    @Override
	    public XCourrielTexteCriteria clone() {
	        try {
	            // Object.clone copies fields shallowly, so the copy shares the ids list and the
	            // date range with this object.
	            return (XCourrielTexteCriteria) super.clone();
	        } catch (CloneNotSupportedException e) {
	            throw new RuntimeException(e);
	        }
	    }   
}
