/*
 * Serves the laboratory-results part of the dashboard web API: getRoutes maps request paths to
 * handlers that read query parameters or JSON bodies, call a LaboResultsSyncAccessorClient to
 * read, save and change status, and wrap the results with ServerResponses. Accessor data objects
 * are turned into client models. getFileLabos can also place six fixed summary slots ahead of the
 * per-file models, built from category lists and from out-of-range checks on each name's newest
 * result. Saves broadcast a data-object notification, and handleNotification, registered in the
 * constructor, forwards lab-result updates to the client named in a notification. A static
 * short-lived cache keyed by lab number and patient lets /labview hand its loaded versions to a
 * later /labVersions call, and /diff rebuilds an HL7 message from the lines changed since the
 * previously seen version and renders it as HTML.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.WebSocketFilterByRequest;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummary;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFilter;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFollow;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsText;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.dashboard.accessor.LaboResultsSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.ui.dashboard.models.CLabNote;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboFile;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboFilter;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboFollow;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboHistory;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboResultSearchQuery;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboResultsProfessionnal;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboResultsText;
import ca.ralvivio.ofys.ui.dashboard.models.IdsProf;
import ca.ralvivio.ofys.ui.dashboard.models.LaboDescription;
import ca.ralvivio.ofys.ui.dashboard.models.OpenDocPdfParams;
import ca.ralvivio.ofys.ui.dashboard.models.Utils;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.readhl7.Doit;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Every instance shares the static cache, but each one owns its own accessor client and keeps the
 * DSQController that /bypat uses to push a patient's list over a web socket.
 */
public class LaboratoryController extends AbstractWebController {
    
    private static final Logger logger = Logger.getLogger(LaboratoryController.class.getName());
    
    /**
     * Client for every lab-result read and write in this controller; one is created per controller
     * in the constructor.
     */
    private final LaboResultsSyncAccessorClient laboResultsAccessor;
    
    /**
     * Used only by /bypat, to send the patient's lab list over the caller's web socket channel
     * when the accessor reply carries a result.
     */
    private final DSQController dsqController;

    /**
     * Static, so shared by every instance: it holds at most 250 entries keyed "labNo~idPatient",
     * and each entry is dropped 20 seconds after its last read or write. /labview fills it and
     * /labVersions reads it; a miss there falls back to an accessor lookup.
     */
    protected static Cache<String, CLaboResultsProfessionnal> cacheXLaboText = Caffeine.newBuilder()
            .maximumSize(250)
            .initialCapacity(10)
            .expireAfterAccess(20, TimeUnit.SECONDS)
            .build();
    
    /**
     * Creates the accessor and registers handleNotification on the inherited notification consumer
     * as part of construction.
     */
    public LaboratoryController(final DSQController dsqController) {
        this.dsqController = dsqController;
        laboResultsAccessor = new LaboResultsSyncAccessorClient();
        getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
    }


    /**
     * Forwards only XLaboResultsProfessionnal updates, converted with the same false flag that
     * getLaboInfo names keepHl7, as "labo.results.professionnal.update" to the client id carried
     * by the notification. Every other object type is ignored.
     */
    private void handleNotification(final DataObjectUpdatedNotification notification) throws Exception {
        final IDataObject object = notification.getObject();
        if (object instanceof XLaboResultsProfessionnal) {
            final CLaboResultsProfessionnal jMsg = new CLaboResultsProfessionnal((XLaboResultsProfessionnal) object, false);
            ServerResponses.sendJsonToClient(notification.getClientId(), "labo.results.professionnal.update", jMsg);
        }
    }

    
    /**
     * Each null argument leaves its criterion unset, so laboQuery(null, null, null) asks for an
     * unrestricted list; e.g. (12, null, UNSEEN) filters on patient 12 and status UNSEEN only.
     */
    public XLaboResultsProfessionnalQuery laboQuery(Integer patientId, Integer professionalId, XLaboResultsProfessionnalStatus status)  {
        XLaboResultsProfessionnalQuery query = new XLaboResultsProfessionnalQuery();
         if(patientId != null) {
             query.setIdPatient(patientId);
         }
        if(professionalId != null) {
            query.setIdProfessionnal(professionalId);
        }
        if(status != null) {
            query.setStatus(status);
        }
        return query;
    }

    /**
     * Fetches the unrestricted list and keeps the entries whose label contains any term; a null
     * array keeps all of them.
     */
    public List<LaboDescription> search(final String[] query) {
        return getLaboList(laboResultsAccessor.laboList(laboQuery(null, null, null)), query);
    }

    /**
     * Moves lab result labId to patient patId through the accessor and returns the accessor's
     * ReturnObject as JSON.
     */
    private ActionResult assignOtherPatient(Integer labId, Integer patId) {
        ReturnObject ro = laboResultsAccessor.reassignLaboResultsToPatient(labId,patId);
        return ServerResponses.toJsonActionResult(ro);
    }

    /**
     * Lowercases each label and keeps it when it contains at least one term. Terms are used as
     * given, so "crp" matches the label "CRP total" but "CRP" does not. A null list gives an empty
     * result, a null query keeps every entry, and a non-null empty array keeps none because the
     * inner loop never runs.
     */
    private List<LaboDescription> getLaboList(final List<XBaseLaboResultsProfessionnal> laboList, final String[] query) {
        final List<LaboDescription> res = new ArrayList<LaboDescription>();
        if (laboList == null)
            return res;

        final boolean search = query != null;
        for (XBaseLaboResultsProfessionnal labo : laboList) {
            boolean match = false;
            if (search) {
                // The loop ends at the first matching term, since match becoming true ends the
                // condition.
                for (int i = 0; !match && i < query.length; i++) {
                    match = labo.getStr().toLowerCase().contains(query[i]);
                }
            } else {
                match = true;
            }
            if (match) {
                res.add(getLaboItem(labo));
            }
        }
        return res;
    }
   
    /**
     * Applies the same term rules as getLaboList but returns CBaseLaboResultsProfessionnal models;
     * getReview and the /search route use it.
     */
    private List<CBaseLaboResultsProfessionnal> getLabos(final List<XBaseLaboResultsProfessionnal> laboList, final String[] query) {
        final List<CBaseLaboResultsProfessionnal> res = new ArrayList<CBaseLaboResultsProfessionnal>();
        if (laboList == null)
            return res;

        final boolean search = query != null;
        for (XBaseLaboResultsProfessionnal labo : laboList) {
            boolean match = false;
            if (search) {
                for (int i = 0; !match && i < query.length; i++) {
                    match = labo.getStr().toLowerCase().contains(query[i]);
                }
            } else {
                match = true;
            }
            if (match) {
                res.add(new CBaseLaboResultsProfessionnal(labo));
            }
        }
        return res;
    }  
    
    /**
     * Builds CLaboFile models filtered on the req field with the same term rules as getLaboList.
     * With withCreat false the result holds only those models. With withCreat true, six slots are
     * inserted in front of them: 0 is the newest entry whose code is in the ~~ZCREA set, 1 is the
     * list of out-of-range flags, and 2 to 5 are the newest RSOS, HbA1c, PSA and
     * ~~ZLDL/cholesterol entries. An empty slot gets a plain Object so the later indexes stay
     * fixed, and the files start at index 6.
     */
    private List<Object> getFileLabos(final List<XLaboFile> laboList, final String[] query, Integer selectedProf, boolean withCreat) {
        final List<Object> res = new ArrayList<Object>();
        if (laboList == null)
            return res;

        final boolean search = query != null;
        // The session professional's id goes to every CLaboFile and also replaces selectedProf
        // when the caller passes none; with no session, both may be null.
        XBaseProfessionnal sessionProfessionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
        Integer idProf = sessionProfessionnal == null ? null : sessionProfessionnal.getId();
        if (selectedProf == null)
            selectedProf = idProf;
        
        // Per-category collectors filled by extracted; each structure goes into at most one of
        // them.
        List<LaboStructureDate> lstCreat = new ArrayList<>();
        List<LaboStructureDate> lstRSOS = new ArrayList<>();
        List<LaboStructureDate> lstHbA1c = new ArrayList<>();
        List<LaboStructureDate> lstPsa = new ArrayList<>();
        List<LaboStructureDate> lstCho = new ArrayList<>();
        
        // Groups every structure of every file by its name, across all files, so that the newest
        // result for each name can be checked against its range further down.
        Map<String, List<CLaboFile.CLaboStructure>> mapLstCls = new HashMap<>();

        for (XLaboFile labo : laboList) {
            boolean match = false;
            if (search) {
                for (int i = 0; !match && i < query.length; i++) {
                    match = labo.req.toLowerCase().contains(query[i]);
                }
            } else {
                match = true;
            }
            if (match) {
                // Each matching file becomes a model that receives both the session professional
                // id and the selected one.
                CLaboFile cLaboFile = new CLaboFile(labo, idProf, selectedProf);
                res.add(cLaboFile);
            }
        }

        if (withCreat) {

            // Compares the ten-character file-date prefixes as text, greatest first.
            // Collections.sort and sorted streams are stable, so on equal dates the entry added
            // first stays ahead.
            Comparator<LaboStructureDate> comparator = new Comparator<LaboStructureDate>() {
                @Override
                public int compare(LaboStructureDate o1, LaboStructureDate o2) {
                    return o2.date.compareTo(o1.date);
                }
            };

            // A first pass over all files handles the lstVeryAbns structures before any lstNs or
            // lstAbns ones. On equal dates, a very-abnormal entry therefore keeps first place in
            // its category list and in its name group.
            for(Object labo : res) {
            	final CLaboFile cLaboFile = (CLaboFile) labo;
                
            	if(cLaboFile.lstVeryAbns != null){
                    // Only the first ten characters of the file date are kept. The second pass
                    // reads this prefix for every file, so each file date needs at least ten
                    // characters or substring throws.
                    final String laboFileDate = cLaboFile.date.substring(0, 10);                   
 
                    for (CLaboFile.CLaboStructure ls : cLaboFile.lstVeryAbns) {

                        List<CLaboFile.CLaboStructure> listLS = mapLstCls.get(ls.getName());
                        if (listLS == null) {
                            listLS = new ArrayList<>();
                            mapLstCls.put(ls.getName(), listLS);
                        }
                        listLS.add(ls);

                        // Sorts this structure into at most one summary category, dated by its
                        // file's date prefix rather than by the structure's own date.
                        extracted(laboFileDate, ls, lstCreat, lstRSOS, lstHbA1c, lstPsa, lstCho);

                    }
                }
            }
            
            // The second pass adds the lstNs and then the lstAbns structures of each file to the
            // same name groups and category lists.
            for(Object labo : res) {
            	final CLaboFile cLaboFile = (CLaboFile) labo;
            	final String laboFileDate = cLaboFile.date.substring(0, 10);
            	if(cLaboFile.lstNs != null){
                    for (CLaboFile.CLaboStructure ls : cLaboFile.lstNs) {

                        List<CLaboFile.CLaboStructure> listLS = mapLstCls.get(ls.getName());
                        if (listLS == null) {
                            listLS = new ArrayList<>();
                            mapLstCls.put(ls.getName(), listLS);
                        }
                        listLS.add(ls);
                        
                        extracted(laboFileDate, ls, lstCreat, lstRSOS, lstHbA1c, lstPsa, lstCho);

                    }
            	}
            	if(cLaboFile.lstAbns != null){
                    for (CLaboFile.CLaboStructure ls : cLaboFile.lstAbns) {

                        List<CLaboFile.CLaboStructure> listLS = mapLstCls.get(ls.getName());
                        if (listLS == null) {
                            listLS = new ArrayList<>();
                            mapLstCls.put(ls.getName(), listLS);
                        }
                        listLS.add(ls);

                        extracted(laboFileDate, ls, lstCreat, lstRSOS, lstHbA1c, lstPsa, lstCho);

                    }
                }
            }
            
            // After the descending sort, get(0) is the entry with the greatest date prefix;
            // inserting it at 0 pushes the file models back by one.
            if (!lstCreat.isEmpty()) {
                Collections.sort(lstCreat, comparator);
                res.add(0, lstCreat.get(0));
            } else {
                res.add(0, new Object());
            }

			// Slot 1 lists flags only for name groups whose newest result is less than a year old,
			// has a usable lower bound and matches one of the rules below.
			if(!mapLstCls.isEmpty()) {

				List<CSummary.CAbnLab4Rxv> lstAbnLab4Rxv = new ArrayList<>();

				for(String key : mapLstCls.keySet()) {

					List<CLaboFile.CLaboStructure> list = mapLstCls.get(key);

					if(!list.isEmpty()) {

						// Puts the newest first by the structure's own date. ObjectUtils.compare
						// ranks a null date below any date, so after the reversal null dates end
						// up last and get(0) is the newest dated result.
						Collections.sort(list, new Comparator<CLaboFile.CLaboStructure>() {
							@Override
							public int compare(CLaboFile.CLaboStructure o1, CLaboFile.CLaboStructure o2) {
								return ObjectUtils.compare(o2.getDate(), o1.getDate());
							}
						});

						CLaboFile.CLaboStructure lsd = list.get(0);
						// A result counts only when its day number since 1970 is strictly greater
						// than the same day one year ago; a result taken exactly one year ago is
						// skipped.
						int on1YearAgo = LocalDate.today().plusYear(-1).dayFrom1970;
						if(lsd.d1970 > on1YearAgo){

							String labName = lsd.getName().toLowerCase();
							// The rules below form one if/else-if chain, and the first condition
							// that matches decides. When a rule has its range check inside its
							// braces and that check fails, code stays null and no later rule is
							// tried: a name containing "potassium" with lower bound 5 gets no code
							// at all. Rules whose range check is part of the else-if condition
							// itself fall through to the next rule instead.
							String code = null;

							try {

								// The lower reference bound must parse as a double; a bound that
								// is not numeric throws into the catch below, and this name group
								// is skipped.
								String inferieurInterval = lsd.getInferieurInterval();
								double inf = Double.parseDouble(inferieurInterval);

								// A lower bound below 0.0001, such as 0 or a negative value, skips
								// the group without a flag.
								if(inf < 0.0001)
									continue;

								//"Potassium",
								if(XLabType.mapTypeCodes.get("~~ZK").contains(lsd.getCode())) {
									if(inf >= 3 && inf <= 4) {
										code = "kalis";
									}
								} else
									//"Potassium",
									if(labName.contains("potassium")) {
										if(inf >= 3 && inf <= 4) {
											code = "kalis";
										}
									}

									//"Ferritine"
									else if(XLabType.mapTypeCodes.get("~~ZFERR").contains(lsd.getCode())) {
										code = "fer";
									} else if(labName.contains("ferritine")) {
										code = "fer";
									}

									//"Acide folique",
									else if(labName.contains("acid") && labName.contains("foli")) {
										code = "afols";
									}

									//"Albumine",
									else if(labName.contains("albumin")) {
										// An albumin name gets "alb" only for a lower bound
										// between 25 and 38 inclusive; any other bound ends the
										// chain with no code.
										if(inf >= 25 && inf <= 38) {
											code = "alb";
										}
									}

									//"Acide urique",                                      "auri",                          
									else if(labName.contains("acid") && labName.contains("uri")) {
										code = "auri";
									} else
										//"Azote uréique",                                     "BUN",
										if(XLabType.mapTypeCodes.get("~~ZUREE").contains(lsd.getCode())) {		
											if(inf >= 1.7 && inf <= 3.2) {
												code = "BUN";
											}
										}

										//"Azote uréique",                                     "BUN",
										else if(labName.contains("urée") || labName.contains("bun") || (labName.contains("azote") && labName.contains("ur") && labName.contains("sang")) || (labName.contains("blood") && labName.contains("urea") && labName.contains("nitrogen"))) {
											if(inf >= 1.7 && inf <= 3.2) {
												code = "BUN";
											}
										}

										//"Calcium",
										else if(XLabType.mapTypeCodes.get("~~ZCA").contains(lsd.getCode())) {
											code = "calcs";
										} else if(labName.contains("calcium") && inf >= 1.9 && inf <= 2.2) {
											code = "calcs";
										}

										//"Calcium ionisé",
										else if(XLabType.mapTypeCodes.get("~~ZCAI").contains(lsd.getCode())) {
											// Example for a "calcium" name whose code is in
											// neither calcium set: a lower bound of 1.0 fails the
											// 1.9–2.2 test of the earlier branch, falls through,
											// and lies within 0.9–1.17, so it gets "calis". A
											// lower bound of 2.1 would have given "calcs".
											code = "calis";
										} else if(labName.contains("calcium") && inf >= 0.9 && inf <= 1.17) {
											code = "calis";
										}

										//"Chlorure",
										else if(labName.contains("chlor")) {
											if(inf >= 96 && inf <= 103) {
												code = "chlore";
											}
										}

										//"Cholestérol-total",
										else if((labName.contains("cholest") && labName.contains("total")) || XLabType.mapTypeCodes.get("~~ZCHOL").contains(lsd.getCode())) {
											// A code in the ~~ZCHOL set or a name with both
											// "cholest" and "total" enters this branch, and only
											// lower bounds 2.6 to 3.8 then give "ctots".
											if(inf >= 2.6 && inf <= 3.8) {
												code = "ctots";
											}
										}

										//"Digoxine",
										else if(labName.contains("digoxin")) {
											code = "digo";
										}

										//"ALT",
										else if(labName.equals("alt") || (labName.contains("alanin") && labName.contains("transf"))) {
											// Uses an exact match on the lowercased name, so "alt"
											// qualifies but "alt sérique" needs the alanin/transf
											// words instead.
											code = "ealts";	
										}

										//"AST",
										else if(labName.equals("ast") || (labName.contains("aspart") && labName.contains("transf"))) {
											code = "easts";	
										}

										//"CK",
										else if(labName.equals("ck")) {
											code = "ecpks";	
										}

										//"Fer",
										else if(labName.equals("fer")) {
											code = "fe";	
										}

										//"Glycémie",
										else if(XLabType.mapTypeCodes.get("~~ZGLU").contains(lsd.getCode())) {
											// A code in the ~~ZGLU set gets "glu" with no range
											// test, while a name starting with "glucos" needs a
											// lower bound of 2.2 to 4.6.
											code = "glu";	
										} else if(labName.startsWith("glucos") && inf >= 2.2 && inf <= 4.6) {
											code = "glu";	
										}


										//"Hb",
										else if(XLabType.mapTypeCodes.get("~~ZHB").contains(lsd.getCode())) {
											code = "hb";	
										} else if((labName.startsWith("hémoglobin") || labName.startsWith("hemoglobin")) && inf >= 100 && inf <= 140) {
											code = "hb";	
										}

										//"HbA1C",
										else if((labName.contains("glyqu") || labName.contains("glycos") || labName.contains("a1c")) && (labName.startsWith("hémoglobin") || labName.startsWith("hemoglobin")) && inf >= 0.03 && inf <= 0.05) {
											// A name starting with "hémoglobin" or "hemoglobin"
											// reaches this rule only after failing the Hb rule's
											// 100–140 range; e.g. "hemoglobine glyquee" with lower
											// bound 0.04 gets "hba1c%".
											code = "hba1c%";	
										}

										//"Lithium",
										else if(labName.startsWith("lithium") && inf >= 0.4 && inf <= 0.6) {
											code = "lith";	
										}

										//"Magnésium",
										else if(labName.startsWith("magn") && inf >= 0.6 && inf <= 0.75) {
											code = "mag";	
										} else if(XLabType.mapTypeCodes.get("~~MG").contains(lsd.getCode())) {
											code = "mag";	
										}


										//"Sodium",
										else if(XLabType.mapTypeCodes.get("~~ZNA").contains(lsd.getCode())) {
											code = "sodium";	
										} else if(labName.startsWith("sodium") || labName.startsWith("na")) {
											// Any name beginning with "sodium" or "na" enters this
											// branch, and within it only lower bounds 133 to 139
											// give "sodium".
											if(inf >= 133 && inf <= 139) {
												code = "sodium";	
											}
										}

										//"TSH",
										else if(labName.startsWith("tsh")) {
											if(inf >= 0.2 && inf <= 0.7) {
												code = "tsh";	
											}
										}

										//"T4L",
										else if(labName.startsWith("t4")) {

											// The lower bound picks the code: 7 to 13 gives "T4L",
											// 50 to 80 gives "T4", and any other bound gives none.
											if(inf >= 7 && inf <= 13) {
												code = "T4L";	
											} else

												if(inf >= 50 && inf <= 80) {
													code = "T4";	
												}
										}


										// Only a recognised code leads to flagging, and the upper
										// bound and the value must then parse as doubles as well,
										// or the catch skips the group.
										if(code != null) {

											String superieurInterval = lsd.getSuperieurInterval();
											String value = lsd.getValue();

											double sup = Double.parseDouble(superieurInterval);
											double val = Double.parseDouble(value);

											String abn = null;
											// A value above the upper bound gives "H" and one
											// below the lower bound gives "B"; a value on either
											// bound gets no flag. E.g. bounds 3.5 and 5.0 with
											// value 5.4 adds ("H", code, result date).
											if(val > sup) {
												abn = "H";
											} else if(val < inf) {
												abn = "B";
											} 

											if(abn != null) {
												lstAbnLab4Rxv.add(new CSummary.CAbnLab4Rxv(lsd.getDate(), code, abn));
											}
										}
							}catch(Exception e) {
							    // Any exception raised for this group prints its message and the
							    // loop goes on with the remaining groups.
							    System.out.println(e.getMessage());
							}
						}
					}
				}

				// Slot 1 holds the flag list, which is empty when groups exist but none qualify;
				// only when there are no structures at all does a plain Object take the slot.
				res.add(1, lstAbnLab4Rxv);

			} else {
				res.add(1, new Object());
			}
            
            if (!lstRSOS.isEmpty()) {
                // Uses the same descending order as slot 0: findFirst returns the greatest date
                // prefix, and on a tie the entry that was added first.
                res.add(2, lstRSOS.stream().sorted(comparator).findFirst().get());               
            } else {
                res.add(2, new Object());
            }

            if (!lstHbA1c.isEmpty()) {
                res.add(3, lstHbA1c.stream().sorted(comparator).findFirst().get());              
            } else {
                res.add(3, new Object());
            }
            
            if (!lstPsa.isEmpty()) {
                res.add(4, lstPsa.stream().sorted(comparator).findFirst().get());               
            } else {
                res.add(4, new Object());
            }
            
            if (!lstCho.isEmpty()) {
                res.add(5, lstCho.stream().sorted(comparator).findFirst().get());            
            } else {
                res.add(5, new Object());
            }

        }

        return res;
    }
    
    /**
     * Tests the category rules in order and the first match wins. The rules are: code in the
     * ~~ZCREA set; "RSOS" in the name, case-sensitive; a lowercased name with "hba1c", or with
     * "moglobine" plus "glyqu" or "glyco", in both cases without "comment" or "interpr"; "PSA" in
     * the name, case-sensitive, without "ratio" in any case, "%" or "TAPSE"; code in the ~~ZLDL
     * set or a name with both "chol" and "ldl". E.g. "HbA1c interprétation" fails the HbA1c rule
     * and lands nowhere unless its code is in a listed set.
     */
    private void extracted(final String laboFileDate, final CLaboFile.CLaboStructure ls, final List<LaboStructureDate> lstCreat, final List<LaboStructureDate> lstRSOS,
            final List<LaboStructureDate> lstHbA1c, final List<LaboStructureDate> lstPsa, final List<LaboStructureDate> lstCho) {
        String lc = ls.getName().toLowerCase();
        if (XLabType.mapTypeCodes.get("~~ZCREA").contains(ls.getCode())) {
            lstCreat.add(new LaboStructureDate(laboFileDate, ls));
        } else if (ls.getName().indexOf("RSOS") != -1) {
            lstRSOS.add(new LaboStructureDate(laboFileDate, ls));
        } else if ((lc.indexOf("hba1c") != -1 && lc.indexOf("comment") == -1 && lc.indexOf("interpr") == -1) ||
                (lc.indexOf("moglobine") != -1 && (lc.indexOf("glyqu") != -1 || lc.indexOf("glyco") != -1) && lc.indexOf("comment") == -1 && lc.indexOf("interpr") == -1)) {//HbA1c
            lstHbA1c.add(new LaboStructureDate(laboFileDate, ls));
        } else if ((ls.getName().indexOf("PSA") != -1 || ls.getName().indexOf("PSA") != -1) && (lc.indexOf("ratio") == -1
                && ls.getName().indexOf("%") == -1 && ls.getName().indexOf("TAPSE") == -1)) {
            lstPsa.add(new LaboStructureDate(laboFileDate, ls));
        } else if (XLabType.mapTypeCodes.get("~~ZLDL").contains(ls.getCode()) || (lc.indexOf("chol") != -1 && lc.indexOf("ldl") != -1)) {
            lstCho.add(new LaboStructureDate(laboFileDate, ls));
        }
    }
    
    /**
     * Pairs a structure with its file's ten-character date prefix, which is the only field the
     * category comparator reads.
     */
    protected class LaboStructureDate {

    	public final String date;
    	public final CLaboFile.CLaboStructure laboStructure;

    	public LaboStructureDate(String date, CLaboFile.CLaboStructure laboStructure) {
    		this.date = date;
    		this.laboStructure = laboStructure;
    	}
    }

    
    /**
     * Review list with optional patient, professional and status filters and no term filtering.
     */
    public List<CBaseLaboResultsProfessionnal> getReview(Integer patientId, Integer professionalId, XLaboResultsProfessionnalStatus status)  {
        final List<CBaseLaboResultsProfessionnal> res = getLabos(laboResultsAccessor.laboList(laboQuery(patientId, professionalId, status)), null);
        return res;
    }
    
   
    /**
     * baseLaboId is required; the reply is an ActionResult named "labo" whose skin is the lab's
     * HTML.
     */
    public ActionResult getLaboItemFile(final IServerRequest req) {    
        final Integer baseLaboId = req.getRequiredQueryParam("baseLaboId", Integer.class);
        final ActionResult res = new ActionResult("labo");
        res.setSkin(getLaboAsHtml(baseLaboId));
        return res;
    }

    /**
     * Loads the lab without earlier versions and without keeping HL7, and returns only its html.
     */
    public String getLaboAsHtml(final int baseLaboId) {
        final CLaboResultsProfessionnal labo = new CLaboResultsProfessionnal(getLaboById(baseLaboId, Boolean.FALSE),false);
        return labo.html;
    }
    
    public void copyToClipboard(final String text) {
        Application.get().getApplicationUiPlugin().copyToClipboard(text);
    }

    /**
     * loadAllVersion decides whether earlier versions are loaded, and keepHl7 is passed to the
     * model so that /diff can read the compressed HL7 from it.
     */
    public CLaboResultsProfessionnal getLaboInfo(final int baseLaboId, Boolean loadAllVersion, boolean keepHl7) {
        final CLaboResultsProfessionnal labo = new CLaboResultsProfessionnal(getLaboById(baseLaboId, loadAllVersion), keepHl7);
        return labo;
    }
    
    /**
     * Returns null when the accessor finds nothing for the text id.
     */
    public CLaboResultsProfessionnal getLaboInfoFromIdText(final int idtext, boolean keepHl7) {
        XLaboResultsProfessionnal laboByIdText = getLaboByIdText(idtext);
        if(laboByIdText != null)
            return new CLaboResultsProfessionnal(laboByIdText, keepHl7);
        return null;
    }

	/**
	 * Builds a bare base object that carries only the id and prints the "labo2" report at actual
	 * size through a new print controller.
	 */
	private ReturnObject printLabo (Integer id) {
		XBaseLaboResultsProfessionnal base = new XBaseLaboResultsProfessionnal();
		base.id = id;
		IPrintController printController = Application.get().getPrintControllerFactory().newPrintController(base);
		printController.getSelection().add(new LightweightReport("labo2","Résultats de laboratoire",PrintMode.ACTUAL_SIZE));
		return ServerResponses.print(printController);
	}
    
    /**
     * baseLaboId is optional here, and the "loadAllVesion" flag counts only when it is present and
     * true. The handler opens the editor in the application UI and replies success whatever was
     * loaded.
     */
    public ActionResult openLaboEditor(final IServerRequest req) {    
        final Integer baseLaboId = req.getQueryParam("baseLaboId", Integer.class);
        final Boolean loadAllVersion = req.getQueryParam("loadAllVesion", Boolean.class);
        XLaboResultsProfessionnal laboResultsProfessionnal = laboResultsAccessor.getLaboResultsProfessional(baseLaboId, loadAllVersion!= null && loadAllVersion ? Boolean.TRUE:Boolean.FALSE); 
        Application.get().getApplicationUiPlugin().openLaboEditor(laboResultsProfessionnal);
        return ServerResponses.SUCCESS();    
    }

    /**
     * Signs with the current UTC time; a lab not yet seen is also marked seen at that moment,
     * gaining SEEN and losing UNSEEN. The saved copy is broadcast as an update. Any exception, or
     * a null from save, gives null.
     */
    public CLaboFile sign(final Integer id) {
        try {
            final XLaboResultsProfessionnal doc = getLaboById(id, Boolean.FALSE);
            doc.setSignedDatetime(DateUtil.nowUTC());
            if (doc.getSeenDatetime() == null) {
                doc.setSeenDatetime(DateUtil.nowUTC());
                doc.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.SEEN);
                doc.removeXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.UNSEEN);
            }
            final XLaboResultsProfessionnal saved = laboResultsAccessor.save(doc);
            if (null == saved)
                return null;
            Application.get().getGlobalInstances().getNotificationSystem().sendDataObjectUpdatedNotification(saved);
            return new CLaboFile(saved);
        } catch (Exception e) {
            return null;
        }
    }

    private LaboDescription getLaboItem(final XBaseLaboResultsProfessionnal container) {
        final LaboDescription desc = new LaboDescription(container.getStr());
        return desc;
    }

    public XLaboResultsProfessionnal getLaboById(int baseLaboId, Boolean loadAllVersoin) {        
        return laboResultsAccessor.getLaboResultsProfessional(baseLaboId, loadAllVersoin);
    }
    
    public XLaboResultsProfessionnal getLaboByIdText(int idText) {        
        return laboResultsAccessor.getLaboResultsProfessionnalByIdText(idText);
    }

    
    /**
     * Updates a lab from the posted note. It marks the lab seen if it was not, adding SEEN without
     * removing UNSEEN (unlike sign), updates the note, and sets or clears OPEN_WITH_FILE and
     * TO_RESOLVE. It then applies a bulk status to the linked labs, saves and broadcasts. It
     * returns null when save returns null.
     */
    private CLaboFile save(final CLabNote labNote) {
    	XLaboResultsProfessionnal document = getLaboById(labNote.id, Boolean.FALSE);

    	MultiStatus status = new MultiStatus();

    	if (document.getSeenDatetime() == null) {
            document.setSeenDatetime(DateUtil.nowUTC());
            document.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.SEEN);
        }

        // The incoming note is defaulted to "" only for the comparison: a null note against a
        // stored "" changes nothing, while against a stored null it still calls setNote(null).
        if (ObjectUtils.notEqual(document.getNote(), StringUtils.defaultString(labNote.note, ""))) {
            document.setNote(labNote.note);
        }
        
        // Only Boolean.TRUE sets each flag; false or null removes it.
        if(Boolean.TRUE.equals(labNote.openWithFile)) {
        	document.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE);
		} else {
			document.removeXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE);
		}

        if(Boolean.TRUE.equals(labNote.toResolve)) {
        	document.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.TO_RESOLVE);
		} else {
			document.removeXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.TO_RESOLVE);
		}

		CLaboFile savedCLaboFile = null;
        // The linked notes' ids go to the accessor with status argument 1 before the document
        // itself is saved.
        if(labNote.labNotes != null && labNote.labNotes.length > 0) {
            int[] ids = new int[labNote.labNotes.length];
            for(int i = 0; i < labNote.labNotes.length; i++) {
                CLabNote ln = labNote.labNotes[i];
                ids[i] = ln.id;
            }
			
			status.add(laboResultsAccessor.setLaboResultsProfessionnalEnumSetStatus(ids, 1, labNote.idPatient));
        }
		final XLaboResultsProfessionnal saved = laboResultsAccessor.save(document);
		if (null != saved) {
			Application.get().getGlobalInstances().getNotificationSystem().sendDataObjectUpdatedNotification(saved);
			savedCLaboFile = new CLaboFile(saved);
		}
		return savedCLaboFile;
    }
    
    
    /**
     * Applies status argument 1 to the linked lab ids and copies the accessor's message and
     * severity; when the result is OK, the ids are attached as data. With no linked notes, the
     * MultiStatus is returned as it was constructed.
     */
    private IStatus saveEnumReset(final CLabNote labNote) {
        MultiStatus status = new MultiStatus();
        if(labNote.labNotes != null && labNote.labNotes.length > 0) {
            
            int ids[] = new int[labNote.labNotes.length];
            for(int i = 0; i < labNote.labNotes.length; i++) {
                CLabNote ln = labNote.labNotes[i];
                ids[i] = ln.id;
            }            
            IStatus stat = laboResultsAccessor.setLaboResultsProfessionnalEnumSetStatus(ids, 1, labNote.idPatient);
            status.setMessage(stat.getMessage());
            status.setSeverity(stat.getSeverity());
            if (status.isOK()) {
                status.setData(ids);
            }
        }
        return status;
    }
    
    /**
     * Has the same shape as saveEnumReset, but calls delAllLaboProfStatus with argument 8 for
     * every linked id.
     */
    private IStatus delAllAutoOpen(final CLabNote labNote) {
        MultiStatus status = new MultiStatus();
        if(labNote.labNotes != null && labNote.labNotes.length > 0) {
            
            int ids[] = new int[labNote.labNotes.length];
            for(int i = 0; i < labNote.labNotes.length; i++) {
                CLabNote ln = labNote.labNotes[i];
                ids[i] = ln.id;
            }            
            IStatus stat = laboResultsAccessor.delAllLaboProfStatus(ids,8, labNote.idPatient);
            status.setMessage(stat.getMessage());
            status.setSeverity(stat.getSeverity());
            if (status.isOK()) {
                status.setData(ids);
            }
        }
        return status;
    }
    
    /**
     * Returns the accessor's compressed HL7 bytes unchanged.
     */
    public byte[] getHl7ByIdText(final Integer idText) {
		byte[] hl7 = laboResultsAccessor.getHl7ByIdText(idText);
		return hl7;
	}

    /**
     * Appends a CLaboResultsText for each non-null version found for the lab number and patient
     * and returns the same list it was given; a null reply from the accessor leaves the list
     * unchanged.
     */
    public List<CLaboResultsText> findPartialLaboResultsText(List<CLaboResultsText> respVersions, String labNo, Integer idPatient) {
    	
        List<XLaboResultsText> allXVersions = laboResultsAccessor.findPartialLaboResultsText(labNo, idPatient);
        if (allXVersions != null) {
            for (XLaboResultsText lab : allXVersions) {
                if (lab != null) {
                    respVersions.add(new CLaboResultsText(lab));
                }
            }
        }
		return respVersions;
    }

    /**
     * Each date pair becomes a closed range or null. The flag and the status are converted only
     * when present, and the remaining fields are copied as they are, nulls included.
     */
    private XLaboResultsProfessionnalQuery laboSearchQuery(final CLaboResultSearchQuery data) throws ParseException {
    	XLaboResultsProfessionnalQuery criteria = new XLaboResultsProfessionnalQuery();
        
    	criteria.setDateRangeRequest(createLocalDateRange(data.labRequestAfterDate,data.labRequestBeforeDate));
        criteria.setDateRangeSeen(createLocalDateRange(data.labSeenAfterDate,data.labSeenBeforeDate));
        criteria.setDateRangeService(createLocalDateRange(data.labServiceAfterDate,data.labServiceBeforeDate));
        criteria.setDateRangeSigned(createLocalDateRange(data.labSignAfterDate,data.labSignBeforeDate));
        
        if (data.getResultFlag() != null) 
            criteria.setResultFlag(XLaboResultsFlag.from(data.getResultFlag()));
        if (data.getStatus() != null)         
            criteria.setStatus(XLaboResultsProfessionnalStatus.from(data.getStatus()));
       
        criteria.setHasExtremeValues(data.getHasExtremeValue());
        criteria.setName(data.getName());
        criteria.setIdPatient(data.getIdPatient());
        criteria.setIdProfessionnal(data.getIdProfessionnal());
        criteria.setIdDispensateur(data.getIdDispensateur());
    	
    	return criteria;
    }

    /**
     * Returns null when both ends are null. Otherwise each given epoch-millisecond value becomes
     * its UTC day, and a missing end stays null inside a CLOSED range.
     */
    private LocalDateRange createLocalDateRange(Long startDate, Long endDate) throws ParseException{
        if(startDate == null && endDate == null) {
        	return null;
        } 
        else {
        	LocalDate localStartDate = null;
        	LocalDate LocalEndDate = null;
        	if(startDate !=null) {
        		localStartDate = LocalDate.fromTimeInMillisUTC(startDate);
        	}
        	if(endDate != null) {
        		LocalEndDate = LocalDate.fromTimeInMillisUTC(endDate);
        	}
        	return new LocalDateRange(localStartDate, LocalEndDate, RangeNotation.CLOSED);
        }
    }

    @Override
    public RouterFunction<?> getRoutes() {
     // Registers "/Labo/file" and "/Labo/editor" under "/dashboard" and places the remaining
     // endpoints in the nested "/Labo/ws" group.
     return RouterFunctions.routes("/dashboard",
                                   RouterFunctions.routeAction("/Labo/file",  req -> getLaboItemFile(req)),
                                   RouterFunctions.routeAction("/Labo/editor",  req -> openLaboEditor(req)),
                                   RouterFunctions.routes("/Labo/ws",

                                       
                                        RouterFunctions.routeAction("/review",  req -> {
                                            // status is required; the patient and professional ids
                                            // are optional and passed on as null when absent.
                                            XLaboResultsProfessionnalStatus status = req.getRequiredQueryParam("status", XLaboResultsProfessionnalStatus.class);
                                            Integer patientId  = req.getQueryParam("patientId", Integer.class);
                                            Integer professionalId  = req.getQueryParam("idProf", Integer.class);
                                            List<CBaseLaboResultsProfessionnal> review = getReview(patientId, professionalId,status);
                                            return ServerResponses.toJsonActionResult(review);
                                        }),
                                        
                                        RouterFunctions.routeAction("/copyToClip",  req -> {
                                            // Copies only when text is present and replies success
                                            // in either case.
                                            final String text = req.getQueryParam("text");
                                            if(text != null) {
                                                copyToClipboard(text);
                                            }
                                            return ServerResponses.SUCCESS();
                                        }),

                                        RouterFunctions.routeAction("/addLaboFilter",  req -> {
                                            // All three ids are required. An accessor status of
                                            // ERROR severity becomes an error reply with its
                                            // message, and any other severity becomes success.
                                            final Integer id = req.getRequiredQueryParam("id", Integer.class);
                                            final Integer idPat = req.getRequiredQueryParam("patientId", Integer.class);
                                            final Integer idProf = req.getRequiredQueryParam("profId", Integer.class);
                                            XLaboFilter x = new XLaboFilter();
                                            x.setIdLabStructure(id);
                                            x.setIdPatient(idPat);
                                            x.setIdProfessionnal(idProf);
                                            IStatus status = laboResultsAccessor.addLaboFilter(x);
                                            if(status.getSeverity().equals(IStatus.Severity.ERROR))
                                            	return ServerResponses.ERROR(status.getMessage());
                                            return ServerResponses.SUCCESS();
                                        }),

                                        RouterFunctions.routeAction("/addLaboFollow",  req -> {
                                        	final String code = req.getRequiredQueryParam("code", String.class);
                                            final String loinc = req.getQueryParam("loinc", String.class);
                                            final Integer idPat = req.getRequiredQueryParam("patientId", Integer.class);
                                            final Integer idProf = req.getRequiredQueryParam("profId", Integer.class);
                                            XLaboFollow x = new XLaboFollow();
                                            // Stores "code,loinc"; an absent loinc is concatenated
                                            // as the text null, so code X1 without loinc gives
                                            // "X1,null".
                                            x.setTypes(code+","+loinc);
                                            x.setIdPatient(idPat);
                                            x.setIdProfessionnal(idProf);
                                            IStatus status = laboResultsAccessor.addLaboFollow(x);
                                            if(status.getSeverity().equals(IStatus.Severity.ERROR))
                                            	return ServerResponses.ERROR(status.getMessage());
                                            return ServerResponses.SUCCESS();
                                        }),

                                        RouterFunctions.routeAction("/delLaboFollow",  req -> {
                                        	final String code = req.getRequiredQueryParam("code", String.class);
                                            final String loinc = req.getQueryParam("loinc", String.class);
                                            final Integer idPat = req.getRequiredQueryParam("patientId", Integer.class);
                                            final Integer idProf = req.getRequiredQueryParam("profId", Integer.class);
                                            XLaboFollow x = new XLaboFollow();
                                            // The follow to delete is built exactly as in
                                            // /addLaboFollow, so the same code and loinc
                                            // parameters produce the same "code,loinc" text.
                                            x.setTypes(code+","+loinc);
                                            x.setIdPatient(idPat);
                                            x.setIdProfessionnal(idProf);
                                            IStatus status = laboResultsAccessor.delLaboFollow(x);
                                            if(status.getSeverity().equals(IStatus.Severity.ERROR))
                                            	return ServerResponses.ERROR(status.getMessage());
                                            return ServerResponses.SUCCESS();
                                        }),
                                        
                                        RouterFunctions.routeAction("/reviewCount",  req -> {
                                            // Counts the UNSEEN labs for idProf; a missing idProf
                                            // is passed on as null.
                                            Integer professionalId  = req.getQueryParam("idProf", Integer.class);
                                            XLaboResultsProfessionnalQuery container = new XLaboResultsProfessionnalQuery();
                                            EnumSet<XLaboResultsProfessionnalStatus> setStatus = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
                                            setStatus.add(XLaboResultsProfessionnalStatus.UNSEEN);
                                            container.setIdProfessionnal(professionalId);
                                            container.setStatusSet(setStatus);
                                            return ServerResponses.toJsonActionResult(laboResultsAccessor.countLaboResultsProfessionnal(container));
                                        }),

                                        RouterFunctions.routeAction("/bypat", req -> {
                                        	final Integer idPat = req.getRequiredQueryParam("id", Integer.class);
                                        	CDsqDmeObjectList ol = laboResultsAccessor.laboListByPatient(idPat);
                                        	
                                        	// The compressed file list is unpacked when the plain
                                        	// list is null or empty. Filters and follows are
                                        	// unpacked only when their plain list is null, and
                                        	// they stay null if the unpacked array yields no
                                        	// entries.
                                        	if(ol.lstLaboFileBA != null && (ol.lstLaboFile == null || ol.lstLaboFile.isEmpty())){
            									ol.lstLaboFile = (ArrayList<XLaboFile>) LZMAClientSerialiser.deserialize(ol.lstLaboFileBA, true);
        								    }
        								    if(ol.lstLaboFilterBA != null && ol.lstLaboFilter == null) {
        								    	List<CLaboFilter> lst = new ArrayList<CLaboFilter>();
        								    	CLaboFilter.getListFromArrayString(lst, (String[]) LZMAClientSerialiser.deserialize(ol.lstLaboFilterBA, false));
        								    	if(lst.size() > 0) {
        								    		ol.lstLaboFilter = new ArrayList<>(lst.size());
        								    		ol.lstLaboFilter.addAll(lst);
        								    	}
        								    }
        								    if(ol.lstLaboFollowBA != null && ol.lstLaboFollow == null) {
        								    	List<CLaboFollow> lst = new ArrayList<CLaboFollow>();
        								    	CLaboFollow.getListFromArrayString(lst, (String[]) LZMAClientSerialiser.deserialize(ol.lstLaboFollowBA, false));
        								    	if(lst.size() > 0) {
        								    		ol.lstLaboFollow = new ArrayList<>(lst.size());
        								    		ol.lstLaboFollow.addAll(lst);
        								    	}
        								    }
        								    
        								    try {
        								    	// Looks up the caller's web socket channel from the
        								    	// request and sends only when the accessor reply has
        								    	// a result. Any failure is logged, so the HTTP reply
        								    	// still goes out.
        								    	IWebSocketChannel wsChannel = WebApplication.get().getWebSocketDelegate().get(new WebSocketFilterByRequest(req));
						                        if(ol.result != null) {
						                            dsqController.sendDsqListLabo(wsChannel,ol);
						                        }
        								    }catch (Exception e){
        								    	logger.log(Level.SEVERE, "failed to sendDsqListLabo to clientUid ", e);
        								    }
        								    
        								    // A null file list is replaced with an empty one, so
        								    // with withCreat true the result still contains the
        								    // six summary slots.
        								    List<Object> fileLabos = getFileLabos(ol.lstLaboFile != null ? ol.lstLaboFile : new ArrayList<XLaboFile>(), null, null, true);
        								    // Inserting at 6 and 7 works because withCreat
        								    // guarantees at least six entries; the filters and
        								    // follows take those slots and the file models start
        								    // at index 8.
        								    fileLabos.add(6, ol.lstLaboFilter);
        								    fileLabos.add(7, ol.lstLaboFollow);
        								    
        								    return ServerResponses.toJsonActionResult(fileLabos);
                                        }),
                                        
                                        RouterFunctions.routeAction("/openDocPdf", req -> {
                                        	
                                        	// idPatient, year and labNo must all be set; otherwise
                                        	// the handler returns null.
                                        	final OpenDocPdfParams data = req.getPostBody(OpenDocPdfParams.class);
                                        	if(data.idPatient != null  && data.year != null && data.labNo != null) {
                                        		byte[] filledPdf = laboResultsAccessor.getDocPdf(data.idPatient, data.year, data.labNo);
                                        		final String filledPdfUrl = WebApplication.get().getWebResourcesDelegate().newHtmlPdfResource(filledPdf).getUrl();
                                        		// In the web client the URL of the PDF resource is
                                        		// returned as JSON; otherwise the application
                                        		// launches a program on that URL and replies
                                        		// success.
                                        		if (Application.get().getApplicationUiPlugin().isOfysProWeb()) {
                                        			return ServerResponses.toJsonActionResult(filledPdfUrl);
                                        		} else {
                                        			Application.get().getApplicationUiPlugin().programLaunch(filledPdfUrl);
                                        			return ServerResponses.SUCCESS();
                                        		}
                                        	}
                                            return null;
                                        }),
                                        
                                        RouterFunctions.routeAction("/byIds", req -> {
                                        	
                                        	// fillPatient defaults to true unless it is explicitly
                                        	// false, useIdLabFileName applies only when it is
                                        	// explicitly true, and idProf becomes the selected
                                        	// professional. A missing or empty id array yields
                                        	// null.
                                        	final IdsProf data = req.getPostBody(IdsProf.class);
                                        	if(data.ids != null  && data.ids.length > 0) {

                                        		return ServerResponses.toJsonActionResult(getFileLabos(laboResultsAccessor.laboListByIds(data.ids, !Boolean.FALSE.equals(data.getFillPatient()), Boolean.TRUE.equals(data.getUseIdLabFileName())), null, data.idProf, false));
                                        	}
                                            return null;
                                        }),
                                        
                                        RouterFunctions.routeAction("/search", 
                                            req -> {
                                            	
                                            	// Three modes are tried in order: p gives the
                                            	// patient's file list filtered by q, q alone gives
                                            	// all lab lists filtered by label, and a posted
                                            	// query object is passed straight to the accessor. A
                                            	// request that fits none of them yields null.
                                            	if (req.hasQueryParam("p")) {
                                            		
                                            		final Integer idPat = req.getRequiredQueryParam("p", Integer.class);
                                            		final String[] query = req.getQueryParam("q", String[].class);
                                            		CDsqDmeObjectList ol = laboResultsAccessor.laboListByPatient(idPat);
                                            		
                                            		// Here the compressed list is unpacked only when the
                                            		// plain list is null; a non-null empty list is kept
                                            		// as it is.
                                            		if(ol.lstLaboFileBA != null && ol.lstLaboFile == null){
            									        ol.lstLaboFile = (ArrayList<XLaboFile>) LZMAClientSerialiser.deserialize(ol.lstLaboFileBA, true);
        								            }
                                            		
                                            		return ServerResponses.toJsonActionResult(getFileLabos(ol.lstLaboFile, query, null, false));
                                            	}
                                            	
                                                if (req.hasQueryParam("q")) {
                                                    final String[] query = req.getQueryParam("q",String[].class);  
                                                    return ServerResponses.toJsonActionResult(getLabos(laboResultsAccessor.laboList(laboQuery(null,null,null)), query));                                              
                                                }
                                                else if (req.hasPostBody()) {
                                                    final XLaboResultsProfessionnalQuery data = req.getPostBody(XLaboResultsProfessionnalQuery.class);                                        
                                                    return ServerResponses.toJsonActionResult(getLabos(laboResultsAccessor.laboList(data), null));                                               
                                                }                                                
                                                return null;
                                            }),
                                        RouterFunctions.routeAction("/sign", req -> {
                                            // id is required; sign returns null on any failure,
                                            // and that null is sent as the JSON result.
                                            final Integer laboId = req.getRequiredQueryParam("id", Integer.class);
                                            return ServerResponses.toJsonActionResult(sign(laboId));
                                        }), 
                                        RouterFunctions.routeReturnObject("/printLabo", req -> {
                                            final Integer laboId = req.getRequiredQueryParam("id", Integer.class);
                                            return printLabo(laboId);
                                        }), 
                                        
                                        RouterFunctions.routeAction("/assignOtherPatient", req -> {
	                                        // Both the lab id and the target patient id are
	                                        // required.
	                                        Integer laboId = req.getRequiredQueryParam("id", Integer.class);
	                                        Integer patientId = req.getRequiredQueryParam("idPatient", Integer.class);
	                                        return assignOtherPatient(laboId,patientId);
	                                    }),
                                        
                                        RouterFunctions.routeAction("/save", req -> {
                                            // Without a body the handler replies with a
                                            // save-failure error message.
                                            if (req.hasPostBody()) {
                                                final CLabNote note = req.getPostBody(CLabNote.class);
                                                return ServerResponses.toJsonActionResult(save(note));
                                            }
                                            else
                                                return ServerResponses.ERROR("Échec de sauvegarde");   
                                        }),
                                        RouterFunctions.routeAction("/saveEnumSet", req -> {
                                            if (req.hasPostBody()) {
                                                final CLabNote note = req.getPostBody(CLabNote.class);
                                                return ServerResponses.toJsonActionResult(saveEnumReset(note));
                                            }
                                            else
                                                return ServerResponses.ERROR("Échec de sauvegarde");   
                                        }), 
                                        RouterFunctions.routeAction("/delAllAutoOpen", req -> {
                                            if (req.hasPostBody()) {
                                                final CLabNote note = req.getPostBody(CLabNote.class);
                                                return ServerResponses.toJsonActionResult(delAllAutoOpen(note));
                                            }
                                            else
                                                return ServerResponses.ERROR("Échec de sauvegarde");
                                        }),
                                        RouterFunctions.routeAction("/searchLabo", req -> {
                                        	// Turns the posted criteria into an accessor query.
                                        	// Any exception while building or running it,
                                        	// ParseException included, becomes an error reply
                                        	// carrying the exception message.
                                        	final CLaboResultSearchQuery data = req.getPostBody(CLaboResultSearchQuery.class);
                                        	try {
                                        		XLaboResultsProfessionnalQuery laboSearchQuery = laboSearchQuery(data);
                                        		return ServerResponses.toJsonActionResult(getFileLabos(laboResultsAccessor.laboFileList(laboSearchQuery), null, null, false));
                                        	}catch (Exception e) {
												return ServerResponses.ERROR(e.getMessage());
											}

                                        }),
                                        RouterFunctions.routeAction("/history", req -> {  
                                            final Integer patientId = req.getRequiredQueryParam("patientId", Integer.class);
                                            final String idField = req.getRequiredQueryParam("idField");
                                            // idField must contain "-": the lab type code is
                                            // everything before the last dash, e.g. "GLU-3-1"
                                            // gives "GLU-3". Without a dash, substring(0, -1)
                                            // throws.
                                            String labTypeCode = idField.substring(0, idField.lastIndexOf("-"));
                                            return ServerResponses.toJsonActionResult(new CLaboHistory(idField, laboResultsAccessor.getPatientLastSpecificResults(patientId,labTypeCode)));
                                            
                                        }),
                                        RouterFunctions.routeAction("/getHl7ByIdText", req -> {  
                                        	final Integer idText = req.getRequiredQueryParam("idText", Integer.class);
                                        	// A text object built from null serves only to carry
                                        	// the compressed HL7 into getCleanLaboHtml.
                                        	CLaboResultsText c = new CLaboResultsText(null);
                                        	c.hl7ValueCompressed = laboResultsAccessor.getHl7ByIdText(idText);
                                        	final String html = CLaboResultsProfessionnal.getCleanLaboHtml(c);
                                            return ServerResponses.toJsonActionResult(html);
                                        }),

                                        RouterFunctions.routeAction("/labview",  req -> {
                                        
                                            // Either baseLaboId or idText is needed, and idPatient
                                            // is required because it forms part of the cache key.
                                            final Integer baseLaboId = req.getQueryParam("baseLaboId", Integer.class);
                                            final Boolean loadAllVersion = req.getQueryParam("loadAllVesion", Boolean.class);
                                            final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                            final Integer idText = req.getQueryParam("idText", Integer.class);

                                            if(baseLaboId == null && idText == null) {
                                            	return ServerResponses.ERROR("Invalid idLaboProf or idText");
                                            }
                                            // baseLaboId wins when both ids are given. getLaboInfo
                                            // always returns a model, which is cached under its
                                            // labNo and the patient so that /labVersions can reuse
                                            // its versions.
                                            if(baseLaboId != null) {
                                            	final CLaboResultsProfessionnal laboInfo = getLaboInfo(baseLaboId,loadAllVersion!= null && loadAllVersion ? Boolean.TRUE:Boolean.FALSE, false);

                                            	// populate in memory cache
                                            	cacheXLaboText.put(laboInfo.labNo + "~" + idPatient, laboInfo);

                                            	return ServerResponses.toJsonActionResult(laboInfo);
                                            }	
                                            // With only idText the result may be null, in which
                                            // case nothing is cached and null is returned. The
                                            // cached object is the same instance whose version
                                            // list is cleared next, so a /labVersions hit on it
                                            // finds an empty list and returns only the current
                                            // text.
                                            final CLaboResultsProfessionnal laboInfo = getLaboInfoFromIdText(idText, false);
                                            if(laboInfo != null) {
                                            	// populate in memory cache
                                            	cacheXLaboText.put(laboInfo.labNo + "~" + idPatient, laboInfo);
                                            	if(laboInfo.prevLaboResultsVersion != null){
                                            		laboInfo.prevLaboResultsVersion.clear();
                                            	}
                                            }
                                            return ServerResponses.toJsonActionResult(laboInfo);
                                        }),

                                        RouterFunctions.routeAction("/diff",  req -> {

                                            // Picks the lab by baseLaboId, or else by idText,
                                            // keeping the HL7 in both cases.
                                            final Integer baseLaboId = req.getQueryParam("baseLaboId", Integer.class);
                                            final Integer idText = req.getQueryParam("idText", Integer.class);

                                            String hl7 = "";
                                            String prevHl7 = "";
                                            String prevHtml = "";
                                            
                                            CLaboResultsProfessionnal cLaboResultsProfessionnal = null;
                                            if(baseLaboId == null && idText == null) {
                                            	return ServerResponses.ERROR("Invalid idLaboProf or idText");
                                            }
                                            if(baseLaboId != null) {
                                            	cLaboResultsProfessionnal = getLaboInfo(baseLaboId, Boolean.FALSE, true);
                                            }else {
                                            	cLaboResultsProfessionnal = getLaboInfoFromIdText(idText, true);
                                            }
                                            if(cLaboResultsProfessionnal != null && cLaboResultsProfessionnal.laboResults != null && cLaboResultsProfessionnal.laboResults.hl7ValueCompressed != null) {
                                            	// Decompresses the current and the previously seen
                                            	// HL7 into strings and nulls the byte fields, so the
                                            	// returned object no longer carries them.
                                            	hl7 = (String) ByteSerialiser.deserialize(cLaboResultsProfessionnal.laboResults.hl7ValueCompressed);
                                            	cLaboResultsProfessionnal.laboResults.hl7ValueCompressed = null;
                                            	if(cLaboResultsProfessionnal.previousLaboResultsSeen != null && cLaboResultsProfessionnal.previousLaboResultsSeen.hl7ValueCompressed != null){
                                            		prevHl7 = (String) ByteSerialiser.deserialize(cLaboResultsProfessionnal.previousLaboResultsSeen.hl7ValueCompressed);
                                            		cLaboResultsProfessionnal.previousLaboResultsSeen.hl7ValueCompressed = null;
                                            	}
                                            }

                                            Patch patch = null;
                                            // The diff is built only when both versions are
                                            // non-empty; otherwise the lab is returned with the
                                            // html it was built with.
                                            if(StringUtils.isNotEmpty(prevHl7) && StringUtils.isNotEmpty(hl7)) {

                                            	Doit d = new Doit();

                                            	// Footer text made of the PRINTED_BY message, the
                                            	// user's name, the current time in the preferred
                                            	// date format plus " HH:mm", and the CONFIDENTIAL
                                            	// message. It later replaces the first
                                            	// "print-by-and-date-time" placeholder.
                                            	String printedBy = Messages.getString("PRINTED_BY", new String[0]) + " " + 
                                            			Application.get().getPersonPluginController().getUserName(Application.get().getGlobalInstances().getSessionIdUser())+ " " + 
                                            			FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm").format(new Date()) + " - " +
                                            			Messages.getString("CONFIDENTIAL", new String[0]); 

                                            	// Splits on single characters, because the [\n] and
                                            	// [\r] alternatives are tried before [\r\n];
                                            	// "A\r\nB" therefore splits into "A", "" and "B".
                                            	String splitChar = "([\n]|[\r]|[\r\n])";

                                            	// Compute diff. Get the Patch object. Patch is the container for computed deltas.

                                            	List<String> original = Arrays.asList(prevHl7.split(splitChar));

                                            	String mshLine = "";
                                            	String pidLine = "";
                                            	String orcLine = "";
                                            	// Scans the previous message's lines. The last MSH
                                            	// line before the first PID or ORC is kept, and the
                                            	// scan stops at that first PID or ORC, so only one
                                            	// of pidLine and orcLine gets set while the other
                                            	// stays "".
                                            	for (String os : original) {
                                            		if(os.startsWith("MSH")){
                                            			mshLine = os;
                                            			continue;
                                            		}
                                            		if(os.startsWith("PID")){
                                            			pidLine = os;
                                            			break;
                                            		}
                                            		if(os.startsWith("ORC")){
                                            			orcLine = os;
                                            			break;
                                            		}
                                            	}

                                            	List<String> revised = Arrays.asList(hl7.split(splitChar));

                                            	// In each delta, the revised side holds the lines
                                            	// added or changed in the current message; deleted
                                            	// lines are not copied to the output.
                                            	patch = DiffUtils.diff(original, revised);

                                            	StringBuilder hl7Diff = new StringBuilder();
                                            	
                                            	// These flags make the output begin with header
                                            	// lines: the first revised line is written as the
                                            	// MSH if it is one, or preceded by the saved MSH;
                                            	// the next decision places PID, and the one after
                                            	// places ORC.
                                            	boolean mshDone = false;
                                            	boolean pidDone = false;
                                            	boolean orcDone = false;
                                            	String saut = "\r\n";

                                            	// Trace for revised lines OBX1 and OBX2 with no
                                            	// headers among them: saved MSH, saved PID, OBX1,
                                            	// then saved ORC, OBX2, and every later line as it
                                            	// is. A first line that is itself MSH is written
                                            	// instead of the saved one.
                                            	for (Delta delta: patch.getDeltas()) {
                                            		for(Object l : delta.getRevised().getLines()){
                                            			String sl = (String) l;
                                            			if(!mshDone){
                                            				if(sl.startsWith("MSH")){
                                            					hl7Diff.append(sl + saut);
                                            				}else{
                                            					if(!mshDone){
                                            						hl7Diff.append(mshLine + saut);
                                            					}
                                            				}
                                            				mshDone = true;
                                            				if(sl.startsWith("MSH")){
                                            					continue;
                                            				}
                                            			}
                                            			if(!pidDone){
                                            				pidDone = true;
                                            				if(sl.startsWith("PID")){
                                            					hl7Diff.append(sl + saut);
                                            				}else{
                                            					hl7Diff.append(pidLine + saut);
                                            					// An ORC right after the substituted PID fills the
                                            					// ORC slot, so no saved ORC line is inserted later.
                                            					if(sl.startsWith("ORC")){
                                                					orcDone = true;
                                                				}
                                            					hl7Diff.append(sl + saut);
                                            				}
                                            				continue;
                                            			}
                                            			if(!orcDone){
                                            				orcDone = true;
                                            				if(sl.startsWith("ORC")){
                                            					hl7Diff.append(sl + saut);
                                            				}else{
                                            					hl7Diff.append(orcLine + saut);
                                            					hl7Diff.append(sl + saut);
                                            				}
                                            				continue;
                                            			}
                                            			hl7Diff.append(sl + saut);
                                            		}
                                            	}

                                            	prevHtml = hl7Diff.toString();

                                            	// Renders the rebuilt HL7 with Doit, inserts the
                                            	// footer, swaps the ":#ECFAFF" colour value for
                                            	// ":#FFFFF0" everywhere, and stores the result as
                                            	// the lab's html.
                                            	prevHtml = d.getHtmlFromHl7(prevHtml);
                                            	prevHtml = StringUtils.replaceOnce(prevHtml, "print-by-and-date-time", printedBy);
                                            	prevHtml = StringUtils.replace(prevHtml, ":#ECFAFF", ":#FFFFF0");
                                            	cLaboResultsProfessionnal.html = prevHtml;
                                            }
                                            
                                    		return ServerResponses.toJsonActionResult(cLaboResultsProfessionnal);
                                        }),

                                        RouterFunctions.routeAction("/findPartialLaboResultsText",  req -> {

                                        	// Both parameters are required, and the versions are
                                        	// collected into a fresh list.
                                        	final String labNo = req.getRequiredQueryParam("labNo");
                                            final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                            
                                            List<CLaboResultsText> allVersions = new ArrayList<CLaboResultsText>();

                                    		return ServerResponses.toJsonActionResult(findPartialLaboResultsText(allVersions, labNo, idPatient));
                                        }),

                                        RouterFunctions.routeAction("/labVersions",  req -> {

                                            final String labNo = req.getRequiredQueryParam("labNo");
                                            final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                            final Integer initial = req.getQueryParam("initial", Integer.class);

                                            // Reuses the versions cached by /labview for this
                                            // labNo and patient when the entry is alive and has a
                                            // version list, putting the current text first and the
                                            // earlier versions after it. Otherwise it asks the
                                            // accessor.
                                            CLaboResultsProfessionnal cLaboResultsProfessionnal = cacheXLaboText.getIfPresent(labNo + "~" + idPatient);
                                            List<CLaboResultsText> allVersions = new ArrayList<CLaboResultsText>();

                                            if(cLaboResultsProfessionnal != null && cLaboResultsProfessionnal.prevLaboResultsVersion != null) {
                                            	allVersions.add(cLaboResultsProfessionnal.laboResults);
                                            	allVersions.addAll(cLaboResultsProfessionnal.prevLaboResultsVersion);
                                            } else {
                                            	findPartialLaboResultsText(allVersions, labNo, idPatient);      
                                            }

                                            List<CLaboResultsProfessionnal> res = new ArrayList<CLaboResultsProfessionnal>(); 
                                            if (allVersions != null && allVersions.size() > 0) {
                                                for (CLaboResultsText labV : allVersions) {
                                                    // The version whose id equals initial is left out;
                                                    // when initial is absent nothing is skipped. Each
                                                    // version's id must be non-null for this call.
                                                    if(labV.id.equals(initial))
                                                        continue;

                                                    // Builds a light model per version: the fields tied
                                                    // to a professional's copy are nulled, and the ids
                                                    // and texts come from the version itself.
                                                    CLaboResultsProfessionnal labo = new CLaboResultsProfessionnal();
                                                    labo.idLabText = labV.id;
                                                    labo.id = labV.idLabFileName;
                                                    labo.className = CLaboResultsProfessionnal.class.getSimpleName();
                                                    labo.note = null;
                                                    labo.seenDatetime = null;
                                                    labo.signedDatetime = null;
                                                    labo.professionnal = null;
                                                    labo.status = null;
                                                    labo.laboResults = labV;
                                                    labo.previousLaboResultsSeen = null;
                                                    labo.notesHistory = null;

                                                    labo.str = labV.requestTypes;
                                                    labo.desc = new LaboDescription(labo.str, labV.entryDatetime);
                                                    labo.text = CLaboResultsProfessionnal.getCleanText(labV);
                                                    labo.html = CLaboResultsProfessionnal.getCleanLaboHtml(labV);
                                                    
                                                    // The type is html when html is non-empty, otherwise
                                                    // txt when text is non-empty, and otherwise nan.
                                                    if(labo.html != null && !labo.html.isEmpty()) {
                                                        labo.type = "html";
                                                    } else if (labo.text != null && !labo.text.isEmpty()){
                                                        labo.type = "txt";
                                                    } else {
                                                        labo.type = "nan";
                                                    }
                                                    
                                                    // Each model gets a new uid from
                                                    // Utils.getNewAtomicInteger.
                                                    labo.uid = Utils.getNewAtomicInteger();
                                                    res.add(labo);
                                                }
                                            }

                                            return ServerResponses.toJsonActionResult(res);
                                        })
								
                                    )
                                );  
    }
}
