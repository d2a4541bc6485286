/*
 * Criteria for finding records by patient, id collection, link type, link id and client. Equality
 * and hashing compare the ids by their comma-joined text. idClient is left out of equals, hashCode
 * and toString but is included in toStringForHash.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.ia;

import ca.ralvivio.ofys.data.middle.dataobjects.IA_LINK_TYPE;
import ca.ralvivio.util1.JoinList;

import java.io.Serializable;
import java.util.Collection;

public final class XIaDataCriteria implements Serializable, Cloneable{

    private static final long serialVersionUID = 1L;

    public Integer idPatient;
    public Collection<Integer> ids;
    public IA_LINK_TYPE linkType;
    public Integer idLink;
    public Integer idClient;

    /**
     * Only this setter returns this for chaining; the others return void.
     */
    public XIaDataCriteria setIdPatient(Integer idPatient) {
        this.idPatient = idPatient;
        return this;
    }
    

    public final Collection<Integer> getIds() {
        return this.ids;
    }


    public final void setIds(Collection<Integer> ids) {
        this.ids = ids;
    }


    public final IA_LINK_TYPE getLinkType() {
        return this.linkType;
    }


    public final void setLinkType(IA_LINK_TYPE linkType) {
        this.linkType = linkType;
    }

    public final Integer getIdPatient() {
        return this.idPatient;
    }

    public final Integer getIdLink() {
        return this.idLink;
    }


    public final void setIdLink(Integer idLink) {
        this.idLink = idLink;
    }
    
    

    public final Integer getIdClient() {
        return this.idClient;
    }


    public final void setIdClient(Integer idClient) {
        this.idClient = idClient;
    }


    /**
     * Appends only the non-null parts with no separator between them: idPatient 5 and idLink 7
     * give "XIaDataCriteria=[idPatient=5idLink=7]", and an instance with nothing set gives an
     * empty string.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.idPatient != null) {
            sb.append("idPatient=" + this.idPatient);
        }
        if (this.linkType != null) {
            sb.append("linkType=" + this.linkType.getValue());
        }
        if (this.idLink != null) {
            sb.append("idLink=" + this.idLink);
        }
        if (this.ids != null && this.ids.size() > 0) {
            sb.append("ids=" + new JoinList(",", this.ids).toString());
        }
        if (sb.length() > 0) {
            sb.insert(0, "XIaDataCriteria=[");
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Unlike equals and hashCode, this key includes idClient, so two equal criteria with different
     * clients produce different keys.
     */
    public String toStringForHash() {
        return "xia[idp" + this.idPatient + "lt" + this.linkType + "idl" + this.idLink + "cl" + this.idClient + "|" + new JoinList("|", this.ids) + "]";
    }

    /**
     * Matches equals by leaving idClient out and hashing ids through their joined text. With
     * idPatient 5 and the other fields null: 31*1+5=36, then 1116, 34596, 1072476.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.idPatient == null) ? 0 : this.idPatient.hashCode());
        result = prime * result + ((this.idLink == null) ? 0 : this.idLink.hashCode());
        result = prime * result + ((this.linkType == null) ? 0 : this.linkType.getValue());
        result = prime * result + ((this.ids == null) ? 0 : new JoinList(",", this.ids).toString().hashCode());
        return result;
    }

    /**
     * Two criteria are equal when idPatient, linkType, idLink and ids (as hashCode joins them)
     * match. idClient is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (this.getClass() != obj.getClass())
            return false;
        final XIaDataCriteria other = (XIaDataCriteria) obj;
        // With no idPatient, link types are compared by reference, which is enough for enum
        // constants.
        if (this.idPatient == null) {
            if (other.idPatient != null || other.linkType != this.linkType)
                return false;
        } else {
            if (!this.idPatient.equals(other.idPatient)) {
                return false;
            }
            if (this.linkType == null) {
                if (other.linkType != null) {
                    return false;
                }
            } else if (!this.linkType.equals(other.getLinkType())) {
                return false;
            }
        }
        if (this.idLink == null ? other.idLink != null : !this.idLink.equals(other.idLink))
            return false;
        // If either side's ids is null, the two are equal only when both are null.
        if (this.ids == null || other.ids == null)
            return this.ids == other.ids;
        // Compares the joined text, so two collections of different types whose joined text is the
        // same count as equal.
        return new JoinList(",", this.ids).toString().equals(new JoinList(",", other.ids).toString());
    }

    /**
     * Shallow copy: the clone shares the same ids collection. Because the class is Cloneable,
     * super.clone does not throw, and the catch only satisfies the checked exception.
     */
    @Override
    public XIaDataCriteria clone() {
        try {
            return (XIaDataCriteria) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }


}
