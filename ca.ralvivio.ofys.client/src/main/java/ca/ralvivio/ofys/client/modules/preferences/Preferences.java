/*
 * Collects the string keys under which preference entries are written and read, grouped by screen,
 * along with one set that marks a subset of those keys. Each constant is only a name: the entry is
 * identified by its value text, so two constants with equal values would address the same setting,
 * and changing a value makes it a different key. Every member is static, and mustBeSavedOnServer
 * is filled by the static initializer when the class is first loaded, so any reader of that set
 * finds all 23 keys added there.
 */
package ca.ralvivio.ofys.client.modules.preferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Final with only static members, so it carries no per-instance state and cannot be subclassed to
 * add keys.
 */
public final class Preferences
{
  // Suivis 
  public final static String EVENT_BY_DATE = "eventByDate";
  /**
   * None of the keys in this group is added to mustBeSavedOnServer.
   */
  public final static String NB_EVENTS = "nbEvents";
  public final static String PERIOD_SHOWN = "periodShown";

  // Dossier Client 
  public final static String SHOW_DELETED_FORMS = "showDeletedForm";

  // Document
  public final static String DOC_SHOW_LAB = "docShowLab";
  /**
   * Document keys use a camel-case value with no separator, unlike the ptedit_ and user_settings_
   * families below.
   */
  public final static String DOC_SHOW_DOC = "docShowDoc";
  public final static String DOC_TO_SEE = "docToSee";
  public final static String DOC_TO_RESOLVE = "docToResolve";

  /**
   * These three keys, with FORM_CNESST_LANG, MESURE_SYSTEM and the search and seen-auto keys, are
   * the seven non-task entries placed in mustBeSavedOnServer.
   */
  public final static String SUPERVISEUR_ID = "superviseurId";
  public final static String FILTER_FORM_ADD = "filterFormAnd";
  public final static String FILTER_FORM_TERMS = "filterFormTerms";

  /**
   * Every key in this block starts with ptedit_, so a test such as value.startsWith("ptedit_")
   * picks out all 32 of them and no other key in this class.
   */
  public final static String PTE_EDIT_LANGUAGE = "ptedit_language";
  public final static String PTE_EDIT_DOB = "ptedit_dob";
  public final static String PTE_EDIT_NUMERISED = "ptedit_numerised";
  public final static String PTE_EDIT_SENSIBLE = "ptedit_sensible";
  public final static String PTE_EDIT_SOFY = "ptedit_sofy";
  public final static String PTE_EDIT_LAST_VERIFY = "ptedit_lastVerif";
  public final static String PTE_EDIT_LAST_ACTIVITY = "ptedit_lastActivity";
  public final static String PTE_EDIT_PROFESSINAL = "ptedit_professional";
  public final static String PTE_EDIT_PARTNER = "ptedit_partner";
  public final static String PTE_EDIT_MOTHER = "ptedit_mother";
  public final static String PTE_EDIT_FATHER = "ptedit_father";
  public final static String PTE_EDIT_TUTOR = "ptedit_tutor";
  public final static String PTE_EDIT_CITIZENSHIP = "ptedit_citizenship";
  public final static String PTE_EDIT_RACE = "ptedit_race";
  public final static String PTE_EDIT_CIVIL = "ptedit_civil";
  public final static String PTE_EDIT_APP_MSG = "ptedit_appMsg";
  public final static String PTE_EDIT_CHILD_MSG = "ptedit_childMsg";
  public final static String PTE_EDIT_ADDRESS = "ptedit_address";
  public final static String PTE_EDIT_CONTACTS = "ptedit_contacts";
  public final static String PTE_EDIT_OTHER_PROF = "ptedit_otherProf";
  public final static String PTE_EDIT_SITES = "ptedit_sites";
  public final static String PTE_EDIT_IDENT = "ptedit_ident";
  public final static String PTE_EDIT_PHARMA = "ptedit_pharma";
  public final static String PTE_EDIT_ALERTS = "ptedit_alerts";
  public final static String PTE_EDIT_LIMITATIONS = "ptedit_limitations";
  public final static String PTE_EDIT_FUSION = "ptedit_fusion";
  public final static String PTE_EDIT_NOTE = "ptedit_note";
  public final static String PTE_EDIT_INACTIVE = "ptedit_inactive";
  public final static String PTE_EDIT_IS_DEAD = "ptedit_isdead";
  public final static String PTE_EDIT_GENDER = "ptedit_gender";
  public final static String PTE_EDIT_PICTURE = "ptedit_picture";
  public final static String PTE_EDIT_POPOVER = "ptedit_popover";

  // Forms
  public final static String FORM_CNESST_LANG = "form_cnesst_lang";

  /**
   * The value repeats the constant's suffix in the same mixed case after user_settings_, and keys
   * compare case-sensitively, so user_settings_showallLabs would be a different key.
   */
  public final static String USER_SETTINGS_ShowAllLabs = "user_settings_ShowAllLabs";
  public final static String USER_SETTINGS_ShowRecPos = "user_settings_ShowRecPos";
  public final static String USER_SETTINGS_ShowSuggPos = "user_settings_ShowSuggPos";
  public final static String USER_SETTINGS_AlwaysShowOtherProv = "user_settings_AlwaysShowOtherProv";
  public final static String USER_SETTINGS_ShowMoreDemoData = "user_settings_ShowMoreDemoData";

  public final static String USER_SETTINGS_ShowAllProfsInAppt = "user_settings_ShowAllProfsInAppt";
  public final static String USER_SETTINGS_ShowCanceledAppt = "user_settings_ShowCanceledAppt";

  public final static String USER_SETTINGS_ShowAllProfsInLaboDoc = "user_settings_ShowAllProfsInLaboDoc";
  public final static String USER_SETTINGS_ExcludeMySeenLaboDoc = "user_settings_ExcludeMySeenLaboDoc";
  public final static String USER_SETTINGS_ShowProfsReplacedInLaboDoc = "user_settings_ShowProfsReplacedInLaboDoc";

  /**
   * Its value has no group prefix, so grouping the keys by prefix would not place it with
   * FORM_CNESST_LANG.
   */
  public final static String CNESSTQUESTIONS = "cnesstQuestions";

  // PAge ENCOUNTERS
  public static final String ENC_ORDER = "enc_Order";
  /**
   * Sits in the encounters group but, unlike the ENC_ keys around it, is in mustBeSavedOnServer.
   */
  public static final String MESURE_SYSTEM = "mesure_system";

  /**
   * Template keys all start with et_; ENC_TEMPLATE_STYLET further down shares that prefix, so a
   * scan for et_ returns 18 keys, not only the 17 in this block.
   */
  public static final String ENC_TEMPLATE_EMPTY = "et_empty";
  public static final String ENC_TEMPLATE_SRV = "et_SRV";
  public static final String ENC_TEMPLATE_ORD = "et_ordonnances";
  public static final String ENC_TEMPLATE_RORD = "et_renewOrdonnances";
  public static final String ENC_TEMPLATE_TEL = "et_telephone";
  public static final String ENC_TEMPLATE_SVGS = "et_suiviGrossesse";
  public static final String ENC_TEMPLATE_CNESST = "et_cnesst";
  public static final String ENC_TEMPLATE_SVAN = "et_suiviAnnuel";
  public static final String ENC_TEMPLATE_SVPERPED = "et_visitePerPed";
  public static final String ENC_TEMPLATE_SVCL = "et_suiviClinique";
  public static final String ENC_TEMPLATE_SVDB = "et_suiviDiabete";
  public static final String ENC_TEMPLATE_SVDBCAP = "et_suiviDiabeteCap";
  public static final String ENC_TEMPLATE_GLCAP = "et_glycCap";
  public static final String ENC_TEMPLATE_INR = "et_suiviINR";
  public static final String ENC_TEMPLATE_ALL = "et_all";
  public static final String ENC_TEMPLATE_IMMUN  = "et_immunization";
  public static final String ENC_TEMPLATE_RNC = "et_raisonNoteConcl";
  
  public static final String FAV_TAB_ACTIVE = "fav_tab_active";

  public static final String MED_RX_TIMES = "med_rx_times";
  public static final String MED_RX_DEFAULT = "med_rx_defaut";

  /**
   * LIST_RESS_SIZE, declared further down, belongs with these: all five list size values share the
   * list_ prefix and the _size suffix.
   */
  public static final String LIST_APPT_SIZE = "list_appt_size";
  public static final String LIST_PAT_SIZE = "list_pat_size";
  public static final String LIST_RESEARCH_SIZE = "list_research_size";
  public static final String LIST_RESEARCH_OPTION_SIZE = "list_research_option_size";
  /**
   * This key and USER_SETTINGS_SET_SEEN_AUTO are in mustBeSavedOnServer; the neighbouring print
   * keys are not.
   */
  public static final String USER_SETTINGS_SEARCH_MD_PROV_NB = "user_settings_SearchMdProvNB";
  public static final String USER_SETTINGS_SET_SEEN_AUTO = "user_settings_SetSeenAuto";
  public final static String USER_SETTINGS_DIRECT_PRINT = "user_settings_DirectPrint";
  public final static String USER_SETTINGS_PRINT_RX_DEV_SEP = "user_settings_PrintRxDevSep";

  public static final String USER_SETTINGS_ALWAYS_ADD_BILLING = "user_settings_AlwaysAddBilling";

  public static final String LIST_RESS_SIZE = "list_ress_size";
  public static final String USER_SETTINGS_ADD_SV_IN_ENC = "user_settings_AddSvInEnc";
  public static final String USER_SETTINGS_ADD_MESURES_IN_ENC = "user_settings_AddMesuresInEnc";
  public static final String USER_SETTINGS_ADD_CONCLUSION_IN_ENC = "user_settings_AddConclusionInEnc";
  public static final String USER_SETTINGS_NO_SHOW_SIGN_WARNING = "user_settings_NoShowSignWarning";
  public static final String USER_SETTINGS_LastUsedPrintFax = "user_settings_LastUsedPrintFax";
  public static final String USER_SETTINGS_SHOWSUMMARYDXINENC = "user_settings_ShowSummaryDxInEnc";
  public static final String USER_SETTINGS_LABONELINE = "user_settings_labOneLine";
  public static final String USER_SETTINGS_DOCONELINE = "user_settings_docOneLine";
  public static final String USER_SETTINGS_SHOWLABODOCCOMMENTS = "user_settings_showLaboDocComments";

  /**
   * Five per-area site keys; each value keeps the constant's mixed case, for example
   * user_settings_SiteLaboDocs.
   */
  public static final String USER_SETTINGS_SiteAppointments = "user_settings_SiteAppointments";
  public static final String USER_SETTINGS_SiteLaboDocs = "user_settings_SiteLaboDocs";
  public static final String USER_SETTINGS_SitePatients = "user_settings_SitePatients";
  public static final String USER_SETTINGS_SiteMessages = "user_settings_SiteMessages";
  public static final String USER_SETTINGS_SiteTasks = "user_settings_SiteTasks";

  public static final String USER_SETTINGS_MedNoteType = "user_settings_medNoteType";
  public static final String USER_SETTINGS_RecordingLangue = "user_settings_recordingLangue";
  
  public static final String INSPQ_VACCIN_tradeName = "inspq_vaccin_tradeName";
  public static final String INSPQ_VACCIN_locationPref = "inspq_vaccin_locationPref";
  public static final String INSPQ_VACCIN_performer = "inspq_vaccin_performer";
  public static final String INSPQ_VACCIN_location = "inspq_vaccin_location";
  
  /**
   * These two use a dot as separator, so task.toUserId does not start with task_, and a match on
   * task_ returns only the sixteen task_settings_ keys.
   */
  public static final String TASK_TO_USER_ID = "task.toUserId";
  public static final String TASK_TO_GROUP_ID = "task.toGroupId";

  /**
   * Schedule keys share the schedule_settings_ prefix; none of them is in mustBeSavedOnServer.
   */
  public static final String SCHEDULE_SETTINGS_appointmentDayViewScale = "schedule_settings_appointmentDayViewScale";
  public static final String SCHEDULE_SETTINGS_scheduleDayViewScale = "schedule_settings_scheduleDayViewScale";
  public static final String SCHEDULE_SETTINGS_showAppTime = "schedule_settings_showAppTime";
  public static final String SCHEDULE_SETTINGS_showDeletedAppt = "schedule_settings_showDeletedAppt";
  public static final String SCHEDULE_SETTINGS_showTreatingPhysician = "schedule_settings_showTreatingPhysician";

  public static final String SCHEDULE_SETTINGS_showRamqStatus       = "schedule_settings_showRamqStatus";
  
  public static final String USER_SETTINGS_UseNewPDFViewer = "user_settings_UseNewPDFViewer";
  public static final String USER_SETTINGS_PrintReportProperties = "user_settings_printReportProperties";
  public static final String USER_SETTINGS_ChosenReports = "user_settings_chosenReports";
  
  /**
   * Unlike the other USER_SETTINGS_ constants, the two favourite-list values start with
   * user_list_, so a match on user_settings_ does not return them.
   */
  public static final String USER_SETTINGS_List_ProfFavorite = "user_list_profFavorite";  
  public static final String USER_SETTINGS_List_MultiProfFavorite = "user_list_multiProfFavorite";
  
  /**
   * Declared apart from the template block, but its value uses the same et_ prefix.
   */
  public static final String ENC_TEMPLATE_STYLET  = "et_Stylet";
  
  public static final String DSQ_PROVIDER_NAME = "dsq_provider_name";
  /**
   * The st and stcol keys pair up by the suffixes 0, 1, 2, 20, 40, 60, 80 and 100, and keeping
   * that pairing means a new suffix needs both keys and both set entries below. Because
   * task_settings_st1 is a prefix of task_settings_st100, and task_settings_st is a prefix of
   * every stcol key, these keys must be matched by equality, not by prefix.
   */
  public static final String TASK_SETTINGS_ST0 = "task_settings_st0";
  public static final String TASK_SETTINGS_ST1 = "task_settings_st1";
  public static final String TASK_SETTINGS_ST2 = "task_settings_st2";
  public static final String TASK_SETTINGS_ST20  = "task_settings_st20";
  public static final String TASK_SETTINGS_ST40  = "task_settings_st40";
  public static final String TASK_SETTINGS_ST60  = "task_settings_st60";
  public static final String TASK_SETTINGS_ST80  = "task_settings_st80";
  public static final String TASK_SETTINGS_ST100 = "task_settings_st100";
  public static final String TASK_SETTINGS_STCOL0   = "task_settings_stcol0";
  public static final String TASK_SETTINGS_STCOL1   = "task_settings_stcol1";
  public static final String TASK_SETTINGS_STCOL2   = "task_settings_stcol2";
  public static final String TASK_SETTINGS_STCOL20  = "task_settings_stcol20";
  public static final String TASK_SETTINGS_STCOL40  = "task_settings_stcol40";
  public static final String TASK_SETTINGS_STCOL60  = "task_settings_stcol60";
  public static final String TASK_SETTINGS_STCOL80  = "task_settings_stcol80";
  public static final String TASK_SETTINGS_STCOL100 = "task_settings_stcol100";

  /**
   * These last four keys, up to LABO_HIDE_HEADER, are not added to mustBeSavedOnServer.
   */
  public static final String HIDE_SUIVI_PREV = "hideSuiviPrev";
  public static final String SUIVI_PREV_4_PT = "suiviPrev4Pt";
  public static final String LABODOC_SAVENEXT = "labodoc_savenext";

  public static final String LABO_HIDE_HEADER = "labo_hide_header";
  
  /**
   * The final modifier fixes only the reference; the HashSet stays changeable, so any caller can
   * add or remove keys at run time and every other reader sees the change. Membership uses String
   * equals, so a literal equal to a constant's value counts the same as the constant.
   */
  public final static Set<String> mustBeSavedOnServer = new HashSet<String>();
  static {
    mustBeSavedOnServer.add(SUPERVISEUR_ID);
    mustBeSavedOnServer.add(FILTER_FORM_ADD);
    mustBeSavedOnServer.add(FILTER_FORM_TERMS);
    mustBeSavedOnServer.add(FORM_CNESST_LANG);
    mustBeSavedOnServer.add(MESURE_SYSTEM);
    mustBeSavedOnServer.add(USER_SETTINGS_SEARCH_MD_PROV_NB);
    mustBeSavedOnServer.add(USER_SETTINGS_SET_SEEN_AUTO);
    // All sixteen task settings keys go in, eight st and eight stcol, in the same suffix order as
    // declared.
    mustBeSavedOnServer.add(TASK_SETTINGS_ST0);
    mustBeSavedOnServer.add(TASK_SETTINGS_ST1);
    mustBeSavedOnServer.add(TASK_SETTINGS_ST2);
    mustBeSavedOnServer.add(TASK_SETTINGS_ST20);
    mustBeSavedOnServer.add(TASK_SETTINGS_ST40);
    mustBeSavedOnServer.add(TASK_SETTINGS_ST60);
    mustBeSavedOnServer.add(TASK_SETTINGS_ST80);
    mustBeSavedOnServer.add(TASK_SETTINGS_ST100);
    mustBeSavedOnServer.add(TASK_SETTINGS_STCOL0);
    mustBeSavedOnServer.add(TASK_SETTINGS_STCOL1);
    mustBeSavedOnServer.add(TASK_SETTINGS_STCOL2);
    mustBeSavedOnServer.add(TASK_SETTINGS_STCOL20);
    mustBeSavedOnServer.add(TASK_SETTINGS_STCOL40);
    mustBeSavedOnServer.add(TASK_SETTINGS_STCOL60);
    mustBeSavedOnServer.add(TASK_SETTINGS_STCOL80);
    // After this entry the set holds 23 distinct keys: seven non-task keys and sixteen task
    // settings keys.
    mustBeSavedOnServer.add(TASK_SETTINGS_STCOL100);
  }
}
