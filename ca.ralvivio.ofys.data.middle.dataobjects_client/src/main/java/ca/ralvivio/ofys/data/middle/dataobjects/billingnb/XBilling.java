/*
 * Models one billing claim as an editable data object, and also holds class-wide tables for
 * reading fixed-width billing message lines. Each instance setter stores its value and then calls
 * the inherited setUpdated. copyTo and cloneMe move a fixed subset of fields to another instance
 * through those same setters. The static side maps two-letter province codes to display text and
 * keeps two sets of column offsets, an old layout and a new one. setLenValueForBillingVersion must
 * run before the active offset fields are read: until one set is picked, msgLen is 0 and every
 * active array is null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.date.LocalDate;

import java.util.HashMap;

public final class XBilling extends EditableDataObject
{
    private static final long                  serialVersionUID                              = 1L;

    /**
     * Each province label is looked up from Messages by key when the class initializes. These
     * constants are declared above the static block, so they already hold their text when that
     * block puts them into PROVINCE_TEXT.
     */
    private static final String                COLOMBIEBRITANNIQUE                           = Messages.getString("Billing.COLOMBIEBRITANNIQUE");//$NON-NLS-1$
    private static final String                NOUVEAUBRUNSWICK                              = Messages.getString("Billing.NOUVEAUBRUNSWICK");//$NON-NLS-1$
    private static final String                ONTARIO                                       = Messages.getString("Billing.ONTARIO");//$NON-NLS-1$
    private static final String                QUEBEC                                        = Messages.getString("Billing.QUEBEC");//$NON-NLS-1$
    private static final String                TERRENEUVE                                    = Messages.getString("Billing.TERRENEUVE");//$NON-NLS-1$
    private static final String                TERRITOIRE_DU_NO                              = Messages.getString("Billing.TERRITOIRE_DU_NO");//$NON-NLS-1$
    private static final String                NOUVELLEECOSSE                                = Messages.getString("Billing.NOUVELLEECOSSE");//$NON-NLS-1$
    private static final String                ILEDUPRINCEEDOUARD                            = Messages.getString("Billing.ILEDUPRINCEEDOUARD");//$NON-NLS-1$
    private static final String                SASKATCHEWAN                                  = Messages.getString("Billing.SASKATCHEWAN");//$NON-NLS-1$
    private static final String                YUKON                                         = Messages.getString("Billing.YUKON");//$NON-NLS-1$
    private static final String                NUNAVUT                                       = Messages.getString("Billing.NUNAVUT");//$NON-NLS-1$
    private static final String                ALBERTA                                       = Messages.getString("Billing.ALBERTA");//$NON-NLS-1$
    private static final String                MANITOBA                                      = Messages.getString("Billing.MANITOBA");//$NON-NLS-1$

    /**
     * Filled once in the static block with one entry per code in PROVINCE_CODE. Codes outside that
     * set have no entry, which getProvinceText turns into an empty string.
     */
    public static final HashMap<String, String> PROVINCE_TEXT                                = new HashMap<String, String>();
    /**
     * Holds the same thirteen codes, in the same order, as the keys put into PROVINCE_TEXT, so
     * adding a province means changing both this array and the static block.
     */
    public static final String[]               PROVINCE_CODE                                 =
        { "BC", "NB", "ON", "QC", "NL", "NT", "NS", "PE", "SK", "YT", "NU", "AL", "MB" };   //$NON-NLS-1$

    /**
     * Puts each code with its label. HashMap replaces an existing value, so a code put twice would
     * keep only the last label.
     */
    static
    {
        PROVINCE_TEXT.put("BC", COLOMBIEBRITANNIQUE); //$NON-NLS-1$
        PROVINCE_TEXT.put("NB", NOUVEAUBRUNSWICK); //$NON-NLS-1$
        PROVINCE_TEXT.put("ON", ONTARIO); //$NON-NLS-1$
        PROVINCE_TEXT.put("QC", QUEBEC); //$NON-NLS-1$
        PROVINCE_TEXT.put("NL", TERRENEUVE); //$NON-NLS-1$
        PROVINCE_TEXT.put("NT", TERRITOIRE_DU_NO); //$NON-NLS-1$
        PROVINCE_TEXT.put("NS", NOUVELLEECOSSE); //$NON-NLS-1$
        PROVINCE_TEXT.put("PE", ILEDUPRINCEEDOUARD); //$NON-NLS-1$
        PROVINCE_TEXT.put("SK", SASKATCHEWAN); //$NON-NLS-1$
        PROVINCE_TEXT.put("YT", YUKON); //$NON-NLS-1$
        PROVINCE_TEXT.put("NU", NUNAVUT); //$NON-NLS-1$
        PROVINCE_TEXT.put("AL", ALBERTA); //$NON-NLS-1$
        PROVINCE_TEXT.put("MB", MANITOBA); //$NON-NLS-1$
    }

    // locations in the MSG
    public static final String separator_new = "\n";//$NON-NLS-1$

    /**
     * Characters per line in the new layout, not counting the one-character separator_new, so a
     * full line with its separator is 75 characters; bStat_new ends exactly at 74.
     */
    public static final int    msgLen_new    = 74; // line length is
    // 74char+newLine

    public static final int[]  profCode_new  =
        { 1, 10 };

    /**
     * The second value of each pair minus the first gives the field width, so inD1_new spans 18 -
     * 14 = 4 characters. inD3_new (10 to 12), inD2_new (12 to 14) and inD1_new (14 to 18) run D3,
     * D2, D1 from left to right, right after profCode_new, which covers 1 to 10.
     */
    public static final int[]  inD1_new  =
        { 14, 18 };

    public static final int[]  inD2_new  =
        { 12, 14 };

    public static final int[]  inD3_new  =
        { 10, 12 };

    /**
     * From here on, the new layout uses wider fields than the old one: inBC grows from 4 to 6
     * characters (18 to 24, against 14 to 18), and totF from 6 to 8 (24 to 32).
     */
    public static final int[]  inBC_new  =
        { 18, 24 };

    public static final int[]  totF_new  =
        { 24, 32 };

    /**
     * actBC and actTotF repeat the 6- and 8-character widths of inBC and totF, continuing from 32
     * to 46 with no gap.
     */
    public static final int[]  actBC_new =
        { 32, 38 };

    public static final int[]  actTotF_new =
        { 38, 46 };

    /**
     * The mD group is not in numeric order: mD3 (46 to 48) and mD2 (48 to 50) come before mD1 (50
     * to 54), then mD4, mD5 and mD6 follow as two-character fields up to 60.
     */
    public static final int[]  mD1_new    =
        { 50, 54 };

    public static final int[]  mD2_new    =
        { 48, 50 };

    public static final int[]  mD3_new    =
        { 46, 48 };

    public static final int[]  mD4_new    =
        { 54, 56 };

    public static final int[]  mD5_new    =
        { 56, 58 };

    public static final int[]  mD6_new    =
        { 58, 60 };

    /**
     * Fourteen characters, from 60 to 74, the last field of the line, ending at msgLen_new.
     */
    public static final int[]  bStat_new  =
        { 60, 74 };

    /**
     * nFact, fVal and erCode start again at offset 0 and overlap the ranges above instead of
     * following bStat, so they form a separate arrangement of fields: 11, 40 and 2 characters
     * wide, ending at 53.
     */
    public static final int[]  nFact_new  =
        { 0, 11 };

    public static final int[]  fVal_new   =
        { 11, 51 };

    public static final int[]  erCode_new =
        { 51, 53 };

    // locations in the MSG
    public static final String separator_old = "\r\n";//$NON-NLS-1$

    /**
     * Characters per line in the old layout, not counting the two-character separator_old, so a
     * full line with its separator is 64 characters; bStat_old ends exactly at 62.
     */
    public static final int    msgLen_old    = 62; // line length is
    // 62char+newLine

    public static final int[]  profCode_old  =
        { 1, 6 };

    /**
     * The old layout keeps the field order of the new one but has a 5-character profCode (1 to 6).
     * So inD3, inD2 and inD1 start 4 positions earlier: 6 to 8, 8 to 10 and 10 to 14.
     */
    public static final int[]  inD1_old  =
        { 10, 14 };

    public static final int[]  inD2_old  =
        { 8, 10 };

    public static final int[]  inD3_old  =
        { 6, 8 };

    /**
     * inBC and actBC are 4 characters wide here, and totF and actTotF 6, against 6 and 8 in the
     * new layout. That is why later old offsets fall further behind their new ones: bStat starts
     * at 48 instead of 60.
     */
    public static final int[]  inBC_old  =
        { 14, 18 };

    public static final int[]  totF_old  =
        { 18, 24 };

    public static final int[]  actBC_old =
        { 24, 28 };

    public static final int[]  actTotF_old =
        { 28, 34 };

    /**
     * Same out-of-order placement as the new layout: mD3 at 34 to 36, mD2 at 36 to 38, mD1 at 38
     * to 42, then mD4 to mD6 at two characters each up to 48.
     */
    public static final int[]  mD1_old    =
        { 38, 42 };

    public static final int[]  mD2_old    =
        { 36, 38 };

    public static final int[]  mD3_old    =
        { 34, 36 };

    public static final int[]  mD4_old    =
        { 42, 44 };

    public static final int[]  mD5_old    =
        { 44, 46 };

    public static final int[]  mD6_old    =
        { 46, 48 };

    /**
     * Fourteen characters, from 48 to 62, ending at msgLen_old.
     */
    public static final int[]  bStat_old  =
        { 48, 62 };

    /**
     * Again restarting at 0: nFact is 9 characters, two fewer than nFact_new. That shifts fVal
     * (still 40 wide) and erCode (still 2) down by two positions.
     */
    public static final int[]  nFact_old  =
        { 0, 9 };

    public static final int[]  fVal_old   =
        { 9, 49 };

    public static final int[]  erCode_old =
        { 49, 51 };

    /**
     * Active values chosen by setLenValueForBillingVersion. They are static, so one call switches
     * the layout for every user of this class, not for one message or one instance.
     */
    public static int          msgLen;

    /**
     * These fields reference the chosen constant arrays themselves, not copies, so writing into an
     * element here would also change the matching _old or _new array.
     */
    public static int[]        profCode;

    public static int[]        inD1;

    public static int[]        inD2;

    public static int[]        inD3;

    public static int[]        inBC;

    public static int[]        totF;

    public static int[]        actBC;

    public static int[]        actTotF;

    public static int[]        mD1;

    public static int[]        mD2;

    public static int[]        mD3;

    public static int[]        mD4;

    public static int[]        mD5;

    public static int[]        mD6;

    /**
     * With either version selected, bStat ends at msgLen: 74 for the new layout, 62 for the old.
     */
    public static int[]        bStat;

    /**
     * nFact, fVal and erCode follow the same switch as the fields above, but their ranges restart
     * at 0, as in the constant sets.
     */
    public static int[]        nFact;

    public static int[]        fVal;

    public static int[]        erCode;

    /**
     * Points every active field at either the _old or the _new set. All nineteen assignments are
     * made in each branch, so switching versions never leaves a mix of the two layouts.
     */
    public static void setLenValueForBillingVersion(final boolean oldBilling)
    {
        // For example, passing true sets msgLen to 62 and profCode to {1, 6}; passing false sets
        // 74 and {1, 10}.
        if (oldBilling)
        {
            msgLen = msgLen_old;
            profCode = profCode_old;

            inD1 = inD1_old;
            inD2 = inD2_old;
            inD3 = inD3_old;
            inBC = inBC_old;
            totF = totF_old;
            actBC = actBC_old;
            actTotF = actTotF_old;
            mD1 = mD1_old;
            mD2 = mD2_old;
            mD3 = mD3_old;
            mD4 = mD4_old;
            mD5 = mD5_old;
            mD6 = mD6_old;
            bStat = bStat_old;
            nFact = nFact_old;
            fVal = fVal_old;
            erCode = erCode_old;
        }
        else
        {
            msgLen = msgLen_new;
            profCode = profCode_new;
            inD1 = inD1_new;
            inD2 = inD2_new;
            inD3 = inD3_new;
            inBC = inBC_new;
            totF = totF_new;
            actBC = actBC_new;
            actTotF = actTotF_new;
            mD1 = mD1_new;
            mD2 = mD2_new;
            mD3 = mD3_new;
            mD4 = mD4_new;
            mD5 = mD5_new;
            mD6 = mD6_new;
            bStat = bStat_new;
            nFact = nFact_new;
            fVal = fVal_new;
            erCode = erCode_new;
        }
    }

    /**
     * Returns the label stored for the code. For example, "QC" gives the Quebec label, while "XX"
     * gives an empty string. Lookup is case-sensitive, so "qc" also yields an empty string, and
     * null does too, since no null key is ever put.
     */
    public static String getProvinceText(final String provinceCode)
    {
        String result = PROVINCE_TEXT.get(provinceCode);
        if (result == null)
        {
            // A fresh empty string replaces a missing entry, so callers never receive null from
            // this method.
            result = new String();
        }

        return result;
    }

    private Integer              id;

    private String               claimNumber;

    private String               groupAccountNumber;

    private String               anaesthetistTime;

    private String               historyFlag;// boolean Y|N

    private LocalDate            dateOfService;

    private String               timeService;

    private Integer              numberOfService;

    private String               practitionerRole;// enum XPractitionerRoleNB

    private String               locationCode;

    private Integer              fee;

    private LocalDate            lastDayCharged;

    private LocalDate            dateAdmission;

    private LocalDate            dateOfDischarge;

    private String               note;

    private XBillingStatus       status;

    private Integer              shouldSend;// boolean

    private String               province;

    private String               noFact;

    private String               startTime;

    private LocalDate            endDate;

    private String               endTime;

    private Integer              anesthMod1;// boolean

    private Integer              anesthMod2;// boolean

    private Integer              anesthMod3;// boolean

    private Integer              anesthMod4;// boolean

    private Integer              anesthMod5;// boolean

    private Integer              anesthMod6;// boolean

    private Integer              anesthMod7;// boolean

    private Integer              anesthMod8;// boolean

    private Integer              serviceMod;

    private LocalDate            referralDate;

    private Long                 priorApprovalNo;

    private String               vaccineLotNo;

    private String               vaccineProductName;

    private Integer              onCall;// boolean

    private String               rotationCode;

    private Integer              referralType;

    private XBaseProfessionnal   professionnal;

    private XBaseProfessionnal   referringProfessionnal;

    private IPatient             patient;

    private XNBServiceCode       service;

    private XDepartmentFacturationNB departmentFacturation;

    private XNBSpecialConsiderationCode specialConsideration;

    private Integer              communicationLogId;

    private String               dxTextCim9;

    private XCode                dxCodeCim9;

    private XCode                dxCodeCim10;

    private XCode                cciCode;

    private Integer              idAppointment;

    private String               babyId;

    @Override
    public Integer getId()
    {
        return this.id;
    }

    @Override
    public void setId(Integer id)
    {
        // Like every setter in this class, setId stores the value and then calls the inherited
        // setUpdated. The call happens even when the new value equals the old one, so copyTo
        // triggers it on the target for every field it sets.
        this.id = id;
        this.setUpdated();
    }

    public String getClaimNumber()
    {
        return this.claimNumber;
    }

    public void setClaimNumber(final String claimNumber)
    {
        this.claimNumber = claimNumber;
        this.setUpdated();
    }

    public String getGroupAccountNumber()
    {
        return this.groupAccountNumber;
    }

    public void setGroupAccountNumber(final String groupAccountNumber)
    {
        this.groupAccountNumber = groupAccountNumber;
        this.setUpdated();
    }

    public String getAnaesthetistTime()
    {
        return this.anaesthetistTime;
    }

    public void setAnaesthetistTime(final String anaesthetistTime)
    {
        this.anaesthetistTime = anaesthetistTime;
        this.setUpdated();
    }

    public String getHistoryFlag()
    {
        return this.historyFlag;
    }

    public void setHistoryFlag(final String historyFlag)
    {
        this.historyFlag = historyFlag;
        this.setUpdated();
    }

    public LocalDate getDateOfService()
    {
        return this.dateOfService;
    }

    public void setDateOfService(final LocalDate dateOfService)
    {
        this.dateOfService = dateOfService;
        this.setUpdated();
    }

    public String getTimeService()
    {
        return this.timeService;
    }

    public void setTimeService(final String timeService)
    {
        this.timeService = timeService;
        this.setUpdated();
    }

    public Integer getNumberOfService()
    {
        return this.numberOfService;
    }

    public void setNumberOfService(final Integer numberOfService)
    {
        this.numberOfService = numberOfService;
        this.setUpdated();
    }

    public String getPractitionerRole()
    {
        return this.practitionerRole;
    }

    public void setPractitionerRole(final String practitionerRole)
    {
        this.practitionerRole = practitionerRole;
        this.setUpdated();
    }

    public String getLocationCode()
    {
        return this.locationCode;
    }

    public void setLocationCode(final String locationCode)
    {
        this.locationCode = locationCode;
        this.setUpdated();
    }

    public Integer getFee()
    {
        return this.fee;
    }

    public void setFee(final Integer fee)
    {
        this.fee = fee;
        this.setUpdated();
    }

    public LocalDate getLastDayCharged()
    {
        return this.lastDayCharged;
    }

    public void setLastDayCharged(final LocalDate lastDayCharged)
    {
        this.lastDayCharged = lastDayCharged;
        this.setUpdated();
    }

    public LocalDate getDateAdmission()
    {
        return this.dateAdmission;
    }

    public void setDateAdmission(final LocalDate dateAdmission)
    {
        this.dateAdmission = dateAdmission;
        this.setUpdated();
    }

    public LocalDate getDateOfDischarge()
    {
        return this.dateOfDischarge;
    }

    public void setDateOfDischarge(final LocalDate dateOfDischarge)
    {
        this.dateOfDischarge = dateOfDischarge;
        this.setUpdated();
    }

    public String getNote()
    {
        return this.note;
    }

    public void setNote(final String note)
    {
        this.note = note;
        this.setUpdated();
    }

    public XBillingStatus getStatus()
    {
        return this.status;
    }

    public void setStatus(final XBillingStatus status)
    {
        this.status = status;
        this.setUpdated();
    }

    public Integer getShouldSend()
    {
        return this.shouldSend;
    }

    public void setShouldSend(final Integer shouldSend)
    {
        this.shouldSend = shouldSend;
        this.setUpdated();
    }

    public String getProvince()
    {
        return this.province;
    }

    public void setProvince(final String province)
    {
        this.province = province;
        this.setUpdated();
    }

    public String getNoFact()
    {
        return this.noFact;
    }

    public void setNoFact(final String noFact)
    {
        this.noFact = noFact;
        this.setUpdated();
    }

    public String getStartTime()
    {
        return this.startTime;
    }

    public void setStartTime(final String startTime)
    {
        this.startTime = startTime;
        this.setUpdated();
    }

    public LocalDate getEndDate()
    {
        return this.endDate;
    }

    public void setEndDate(final LocalDate endDate)
    {
        this.endDate = endDate;
        this.setUpdated();
    }

    public String getEndTime()
    {
        return this.endTime;
    }

    public void setEndTime(final String endTime)
    {
        this.endTime = endTime;
        this.setUpdated();
    }

    public Integer getAnesthMod1()
    {
        return this.anesthMod1;
    }

    public void setAnesthMod1(final Integer anesthMod1)
    {
        this.anesthMod1 = anesthMod1;
        this.setUpdated();
    }

    public Integer getAnesthMod2()
    {
        return this.anesthMod2;
    }

    public void setAnesthMod2(final Integer anesthMod2)
    {
        this.anesthMod2 = anesthMod2;
        this.setUpdated();
    }

    public Integer getAnesthMod3()
    {
        return this.anesthMod3;
    }

    public void setAnesthMod3(final Integer anesthMod3)
    {
        this.anesthMod3 = anesthMod3;
        this.setUpdated();
    }

    public Integer getAnesthMod4()
    {
        return this.anesthMod4;
    }

    public void setAnesthMod4(final Integer anesthMod4)
    {
        this.anesthMod4 = anesthMod4;
        this.setUpdated();
    }

    public Integer getAnesthMod5()
    {
        return this.anesthMod5;
    }

    public void setAnesthMod5(final Integer anesthMod5)
    {
        this.anesthMod5 = anesthMod5;
        this.setUpdated();
    }

    public Integer getAnesthMod6()
    {
        return this.anesthMod6;
    }

    public void setAnesthMod6(final Integer anesthMod6)
    {
        this.anesthMod6 = anesthMod6;
        this.setUpdated();
    }

    public Integer getAnesthMod7()
    {
        return this.anesthMod7;
    }

    public void setAnesthMod7(final Integer anesthMod7)
    {
        this.anesthMod7 = anesthMod7;
        this.setUpdated();
    }

    public Integer getAnesthMod8()
    {
        return this.anesthMod8;
    }

    public void setAnesthMod8(final Integer anesthMod8)
    {
        this.anesthMod8 = anesthMod8;
        this.setUpdated();
    }

    public Integer getServiceMod()
    {
        return this.serviceMod;
    }

    public void setServiceMod(final Integer serviceMod)
    {
        this.serviceMod = serviceMod;
        this.setUpdated();
    }

    public LocalDate getReferralDate()
    {
        return this.referralDate;
    }

    public void setReferralDate(final LocalDate referralDate)
    {
        this.referralDate = referralDate;
        this.setUpdated();
    }

    public Long getPriorApprovalNo()
    {
        return this.priorApprovalNo;
    }

    public void setPriorApprovalNo(final Long priorApprovalNo)
    {
        this.priorApprovalNo = priorApprovalNo;
        this.setUpdated();
    }

    public String getVaccineLotNo()
    {
        return this.vaccineLotNo;
    }

    public void setVaccineLotNo(final String vaccineLotNo)
    {
        this.vaccineLotNo = vaccineLotNo;
        this.setUpdated();
    }

    public Integer getOnCall()
    {
        return this.onCall;
    }

    public void setOnCall(final Integer onCall)
    {
        this.onCall = onCall;
        this.setUpdated();
    }

    public String getRotationCode()
    {
        return this.rotationCode;
    }

    public void setRotationCode(final String rotationCode)
    {
        this.rotationCode = rotationCode;
        this.setUpdated();
    }

    public Integer getReferralType()
    {
        return this.referralType;
    }

    public void setReferralType(Integer referralType)
    {
        this.referralType = referralType;
        this.setUpdated();
    }

    public XBaseProfessionnal getProfessionnal()
    {
        return this.professionnal;
    }

    /**
     * Stores the given reference itself, so the professional object is shared with the caller and
     * with any object copied from this one.
     */
    public void setProfessionnal(final XBaseProfessionnal professionnal)
    {
        this.professionnal = professionnal;
        this.setUpdated();
    }

    public XBaseProfessionnal getReferringProfessionnal()
    {
        return this.referringProfessionnal;
    }

    public void setReferringProfessionnal(final XBaseProfessionnal referringProfessionnal)
    {
        this.referringProfessionnal = referringProfessionnal;
        this.setUpdated();
    }

    public XNBServiceCode getService()
    {
        return this.service;
    }

    public void setService(final XNBServiceCode service)
    {
        this.service = service;
        this.setUpdated();
    }

    public XNBSpecialConsiderationCode getSpecialConsideration()
    {
        return this.specialConsideration;
    }

    public void setSpecialConsideration(final XNBSpecialConsiderationCode specialConsideration)
    {
        this.specialConsideration = specialConsideration;
        this.setUpdated();
    }

    public Integer getCommunicationLogId()
    {
        return this.communicationLogId;
    }

    public void setCommunicationLogId(Integer communicationLogId)
    {
        this.communicationLogId = communicationLogId;
        this.setUpdated();
    }

    public XCode getDxCodeCim10()
    {
        return this.dxCodeCim10;
    }

    public void setDxCodeCim10(final XCode dxCodeCim10)
    {
        this.dxCodeCim10 = dxCodeCim10;
        this.setUpdated();
    }

    public XCode getDxCodeCim9()
    {
        return this.dxCodeCim9;
    }

    public void setDxCodeCim9(final XCode dxCodeCim9)
    {
        this.dxCodeCim9 = dxCodeCim9;
        this.setUpdated();
    }

    public XCode getCciCode()
    {
        return this.cciCode;
    }

    public void setCciCode(final XCode cciCode)
    {
        this.cciCode = cciCode;
        this.setUpdated();
    }

    public XDepartmentFacturationNB getDepartmentFacturation()
    {
        return this.departmentFacturation;
    }

    public void setDepartmentFacturation(final XDepartmentFacturationNB departmentFacturation)
    {
        this.departmentFacturation = departmentFacturation;
        this.setUpdated();
    }

    public IPatient getPatient()
    {
        return this.patient;
    }

    public void setPatient(final IPatient patient)
    {
        this.patient = patient;
        this.setUpdated();
    }

    /**
     * Builds a new instance with the no-argument constructor and fills it through copyTo, so the
     * clone receives only the fields copyTo sets, each through a setter that calls setUpdated.
     */
    public XBilling cloneMe()
    {
        final XBilling clone = new XBilling();
        this.copyTo(clone);
        return clone;
    }

    /**
     * Copies 28 fields by calling this object's getters and the target's setters. Values pass as
     * references, so the patient, professionals, service codes, XCode values and dates end up
     * shared by both objects. Fields not listed keep whatever value the target already had:
     * noFact, startTime, endDate, endTime, anesthMod1 to anesthMod8, serviceMod, referralDate,
     * priorApprovalNo, the vaccine fields, onCall, rotationCode, referralType, communicationLogId,
     * idAppointment and babyId. A null target throws NullPointerException at the first setter.
     */
    public void copyTo(XBilling item)
    {
        item.setId(this.getId());

        item.setProvince(this.getProvince());

        item.setAnaesthetistTime(this.getAnaesthetistTime());
        item.setClaimNumber(this.getClaimNumber());
        item.setDateAdmission(this.getDateAdmission());
        item.setDateOfDischarge(this.getDateOfDischarge());
        item.setDateOfService(this.getDateOfService());
        item.setDepartmentFacturation(this.getDepartmentFacturation());
        item.setFee(this.getFee());
        item.setGroupAccountNumber(this.getGroupAccountNumber());
        item.setHistoryFlag(this.getHistoryFlag());
        item.setLastDayCharged(this.getLastDayCharged());
        item.setLocationCode(this.getLocationCode());
        item.setNote(this.getNote());
        item.setNumberOfService(this.getNumberOfService());
        item.setPatient(this.getPatient());
        item.setPractitionerRole(this.getPractitionerRole());
        item.setProfessionnal(this.getProfessionnal());
        item.setReferringProfessionnal(this.getReferringProfessionnal());
        item.setService(this.getService());
        item.setSpecialConsideration(this.getSpecialConsideration());
        item.setStatus(this.getStatus());
        item.setTimeService(this.getTimeService());
        item.setDxCodeCim10(this.getDxCodeCim10());
        item.setDxCodeCim9(this.getDxCodeCim9());
        item.setDxTextCim9(this.getDxTextCim9());
        item.setCciCode(this.getCciCode());
        item.setShouldSend(this.getShouldSend());
    }

    public Integer getIdAppointment()
    {
        return this.idAppointment;
    }

    public void setIdAppointment(Integer idAppointment)
    {
        this.idAppointment = idAppointment;
        this.setUpdated();
    }

    public String getDxTextCim9()
    {
        return this.dxTextCim9;
    }

    public void setDxTextCim9(String dxTextCim9)
    {
        this.dxTextCim9 = dxTextCim9;
        this.setUpdated();
    }

    public String getVaccineProductName()
    {
        return this.vaccineProductName;
    }

    public void setVaccineProductName(String vaccineProductName)
    {
        this.vaccineProductName = vaccineProductName;
        this.setUpdated();
    }

    public String getBabyId()
    {
        return this.babyId;
    }

    public void setBabyId(String babyId)
    {
        this.babyId = babyId;
        this.setUpdated();
    }

    /**
     * Delegates to the superclass clone and casts the result. Unlike cloneMe, it does not go
     * through copyTo or the setters, so which fields it carries depends on the inherited
     * implementation.
     */
    @Override
    public XBilling clone()
    {
        return (XBilling) super.clone();
    }
}
