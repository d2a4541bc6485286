package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDevice;
import ca.ralvivio.ofys.util.MiscUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * French and English counselling and professional documents for one device, each kept as raw bytes
 * plus a file name. Identity for equals and hashCode rests on the device alone.
 */
public class XDrugHtmlInformations implements Serializable
{
	private static final long serialVersionUID = 1L;

	private XDevice drug;
	/**
	 * Byte arrays are stored and returned as given, with no copy. Changes a caller makes to an
	 * array show through this object.
	 */
	private byte[] frenchCounselling;
	private byte[] englishCounselling;
	private byte[] frenchProfessionnal;
	private byte[] englishProfessionnal;
	private String frenchCounsellingFile;
	private String englishCounsellingFile;
	private String frenchProfessionnalFile;
	private String englishProfessionnalFile;

    /**
     * Returns the englishCounselling
     * @return the englishCounselling
     */
    public byte[] getEnglishCounselling()
    {
        return this.englishCounselling;
    }
    /**
     * Sets the englishCounselling to the given value.
     * @param englishCounselling the value for englishCounselling
     */
    public void setEnglishCounselling(byte[] englishCounselling)
    {
        this.englishCounselling = englishCounselling;
    }
    /**
     * Returns the englishCounsellingFile
     * @return the englishCounsellingFile
     */
    public String getEnglishCounsellingFile()
    {
        return this.englishCounsellingFile;
    }
    /**
     * Sets the englishCounsellingFile to the given value.
     * @param englishCounsellingFile the value for englishCounsellingFile
     */
    public void setEnglishCounsellingFile(String englishCounsellingFile)
    {
        this.englishCounsellingFile = englishCounsellingFile;
    }
    /**
     * Returns the englishProfessionnal
     * @return the englishProfessionnal
     */
    public byte[] getEnglishProfessionnal()
    {
        return this.englishProfessionnal;
    }
    /**
     * Sets the englishProfessionnal to the given value.
     * @param englishProfessionnal the value for englishProfessionnal
     */
    public void setEnglishProfessionnal(byte[] englishProfessionnal)
    {
        this.englishProfessionnal = englishProfessionnal;
    }
    /**
     * Returns the englishProfessionnalFile
     * @return the englishProfessionnalFile
     */
    public String getEnglishProfessionnalFile()
    {
        return this.englishProfessionnalFile;
    }
    /**
     * Sets the englishProfessionnalFile to the given value.
     * @param englishProfessionnalFile the value for englishProfessionnalFile
     */
    public void setEnglishProfessionnalFile(String englishProfessionnalFile)
    {
        this.englishProfessionnalFile = englishProfessionnalFile;
    }
    /**
     * Returns the frenchCounselling
     * @return the frenchCounselling
     */
    public byte[] getFrenchCounselling()
    {
        return this.frenchCounselling;
    }
    /**
     * Sets the frenchCounselling to the given value.
     * @param frenchCounselling the value for frenchCounselling
     */
    public void setFrenchCounselling(byte[] frenchCounselling)
    {
        this.frenchCounselling = frenchCounselling;
    }
    /**
     * Returns the frenchCounsellingFile
     * @return the frenchCounsellingFile
     */
    public String getFrenchCounsellingFile()
    {
        return this.frenchCounsellingFile;
    }
    /**
     * Sets the frenchCounsellingFile to the given value.
     * @param frenchCounsellingFile the value for frenchCounsellingFile
     */
    public void setFrenchCounsellingFile(String frenchCounsellingFile)
    {
        this.frenchCounsellingFile = frenchCounsellingFile;
    }
    /**
     * Returns the frenchProfessionnal
     * @return the frenchProfessionnal
     */
    public byte[] getFrenchProfessionnal()
    {
        return this.frenchProfessionnal;
    }
    /**
     * Sets the frenchProfessionnal to the given value.
     * @param frenchProfessionnal the value for frenchProfessionnal
     */
    public void setFrenchProfessionnal(byte[] frenchProfessionnal)
    {
        this.frenchProfessionnal = frenchProfessionnal;
    }
    /**
     * Returns the frenchProfessionnalFile
     * @return the frenchProfessionnalFile
     */
    public String getFrenchProfessionnalFile()
    {
        return this.frenchProfessionnalFile;
    }
    /**
     * Sets the frenchProfessionnalFile to the given value.
     * @param frenchProfessionnalFile the value for frenchProfessionnalFile
     */
    public void setFrenchProfessionnalFile(String frenchProfessionnalFile)
    {
        this.frenchProfessionnalFile = frenchProfessionnalFile;
    }
    /**
     * Returns the drug
     * @return the drug
     */
    public XDevice getDrug()
    {
        return this.drug;
    }
    /**
     * Sets the drug to the given value.
     * @param drug the value for drug
     */
    public void setDrug(XDevice drug)
    {
        this.drug = drug;
    }

    @Override
    public String toString(){
        // Arrays.toString prints every byte, so the output grows with document size. Null arrays
        // print as "null".
        return String.format("XDrugHtmlInformations [drug=%s, frenchCounselling=%s, englishCounselling=%s, frenchProfessionnal=%s, englishProfessionnal=%s, frenchCounsellingFile=%s, englishCounsellingFile=%s, frenchProfessionnalFile=%s, englishProfessionnalFile=%s]", this.drug, Arrays.toString(this.frenchCounselling), Arrays.toString(this.englishCounselling), Arrays.toString(this.frenchProfessionnal), Arrays.toString(this.englishProfessionnal), this.frenchCounsellingFile, this.englishCounsellingFile, this.frenchProfessionnalFile, this.englishProfessionnalFile);
    }
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Only drug contributes, so objects that differ only in documents or file names hash
        // alike.
        final int prime = 31;
        int result = 1;
        // With a null drug the result is 31 * 1 + 0 = 31. Otherwise it is 31 + drug.hashCode().
        result = prime * result + ( this.drug == null ? 0 : this.drug.hashCode () );
        return result;
    }
    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Two objects are equal when both drugs are null, or both are non-null with equal complete
        // names. Documents and file names are never compared.
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        // The exact class must match, so a subclass instance never equals a base instance.
        if ( this.getClass () != obj.getClass () )
        {
            return false;
        }
        final XDrugHtmlInformations other = (XDrugHtmlInformations) obj;
        if ( this.drug == null )
        {
            if ( other.drug != null )
            {
                return false;
            }
        }
        else
        {
            // Complete names are compared, not the device objects. Two distinct devices with the
            // same complete name count as equal.
            if ( other.drug == null || !MiscUtil.areObjectsEquals ( this.drug.getCompleteName (), other.drug.getCompleteName () ) )
            {
                return false;
            }
        }
        return true;
    }

}
