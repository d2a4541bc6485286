/*
 * Holds one medication prescription tied to an encounter as an editable data object. It records
 * the drug strength or device, dose form, route, site, posology, frequency, quantity, renewals and
 * dates, plus a group of dsq-prefixed identifiers and texts kept as plain fields. Most setters
 * store the value and call setUpdated, and isDirty also asks the strength, device and both
 * encounters, so edits to those children count as changes too. Setting the strength runs an inner
 * closure that copies the strength's din onto the prescription. childModified clears the
 * drug-specific fields when the strength's drug type is FOURNITURE. Derived methods build display
 * text, estimate a renewal date and decide whether the prescription is active now, while static
 * tables map dose-form labels to integer codes and list localized route and form labels by index.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.IEncounterRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.IHaveAnAnchor;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergyProbability;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergySeverity;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBaseEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.Closure;
import org.apache.commons.lang3.StringUtils;

public final class XPrescription extends EditableDataObject
      implements IEncounterRelated, IHaveAnAnchor {

   /**
    * Integer codes for four name layouts, in the same order as formatName's four enum cases:
    * generic, commercial, generic then commercial, and commercial then generic.
    */
   public static final int GENERIC_NAME_FORMAT = 0;
   public static final int COMMERCIAL_NAME_FORMAT = 1;
   public static final int GENERIC_COMMERCIAL_NAME_FORMAT = 2;
   public static final int COMMERCIAL_GENERIC_NAME_FORMAT = 3;

   /**
    * Maps abbreviated French dose-form labels to integer codes. It is filled once by the static
    * block below and is a public, mutable HashMap. Lookups need the exact key text, including
    * case, dots and spaces: get("CO.") returns 174, but "co." or "CO" returns null, so callers
    * must handle a missing form.
    */
   public static final Map<String, Integer> mapFormRQ = new HashMap<String, Integer>();
   static {
      mapFormRQ.put("AERO. ORAL", 			    new Integer(101));
      mapFormRQ.put("SUSP. RECT.", 			    new Integer(231));
      mapFormRQ.put("PD. INJ. I.V.", 		    new Integer(207));
      mapFormRQ.put("DISP. INTRA-UTER.", 	    new Integer(227));
      mapFormRQ.put("MOUSSE RECT.(APP.)", 	    new Integer(122));
      mapFormRQ.put("CR.TOP./OV.(APPL.)", 	    new Integer(117));
      // Several keys, this one included, stop mid-word at 18 characters. A lookup only matches if
      // the label passed in was cut at that same length.
      mapFormRQ.put("PD. POUR INH. (APP", 	    new Integer(136));
      // Many labels share one code: STY, PD. INJ., SOL., LIQ. and others all map to 197. Because
      // of this, the map can't be inverted to get back a single label from a code.
      mapFormRQ.put("STY", 					    new Integer(197));
      mapFormRQ.put("PD. INJ.", 			    new Integer(197));
      mapFormRQ.put("PANS. MINCE", 			    new Integer(159));
      mapFormRQ.put("TIMBRE CUT.", 			    new Integer(160));
      mapFormRQ.put("HUILE TOP.", 			    new Integer(146));
      mapFormRQ.put("CO. ENT.", 			    new Integer(183));
      mapFormRQ.put("PAST. OR.", 			    new Integer(135));
      mapFormRQ.put("SUSP. ORALE", 			    new Integer(226));
      mapFormRQ.put("SOL.", 			        new Integer(197));
      mapFormRQ.put("SUSP. INJ.", 			    new Integer(223));
      mapFormRQ.put("CAPS. LA OU CO. LA", 	    new Integer(171));
      mapFormRQ.put("SHAMP.", 			        new Integer(142));
      mapFormRQ.put("GEL", 					    new Integer(125));
      mapFormRQ.put("SOL. IRR.", 			    new Integer(203));
      mapFormRQ.put("SOL. OPH./OT.", 		    new Integer(216));
      mapFormRQ.put("LOT.", 			        new Integer(143));
      mapFormRQ.put("CR. TOP.", 			    new Integer(115));
      mapFormRQ.put("SOL. OPH.", 			    new Integer(206));
      mapFormRQ.put("SUSP. INJ. S.C.", 		     new Integer(223));
      mapFormRQ.put("CR. VAG. (UNIDOSE)",        new Integer(117));
      mapFormRQ.put("PD./SOL. PERF. I.V", 	     new Integer(207));
      mapFormRQ.put("TIMBRE CUT. (3)", 		     new Integer(160));
      mapFormRQ.put("PATE", 			         new Integer(158));
      mapFormRQ.put("SOL. ORALE", 			     new Integer(208));
      mapFormRQ.put("SOL. INJ. (APP.)", 	     new Integer(223));
      mapFormRQ.put("AERO OU VAP NASAL",          new Integer(105));
      mapFormRQ.put("CAPS.", 					 new Integer(167));
      mapFormRQ.put("SUSP. OPH.",		          new Integer(225));
      mapFormRQ.put("ELIX. SANS SUCRE",          new Integer(209));
      mapFormRQ.put("PD. ORALE", 				 new Integer(191));
      mapFormRQ.put("SOL. DE RINCAGE", 		 new Integer(211));
      mapFormRQ.put("GEL RECTAL",		         new Integer(125));
      mapFormRQ.put("VAP. NASAL", 			     new Integer(105));
      mapFormRQ.put("PD. ORALE PED.", 		     new Integer(191));
      mapFormRQ.put("SOL. OPH. GEL", 		     new Integer(128));
      mapFormRQ.put("SOL. RECT. PED.", 		     new Integer(213));
      mapFormRQ.put("SOL. SANS ALCOOL", 	     new Integer(197));
      mapFormRQ.put("CR. VAG.", 		         new Integer(116));
      mapFormRQ.put("CO. L.A. (24 H)", 		     new Integer(187));
      mapFormRQ.put("CO. L.A. (12 H)",	         new Integer(186));
      mapFormRQ.put("SAC", 				     new Integer(197));
      mapFormRQ.put("CO. EFF.", 			     new Integer(181));
      mapFormRQ.put("GEL OPH.", 			     new Integer(128));
      mapFormRQ.put("PULV. S.- LING.", 	         new Integer(218));
      mapFormRQ.put("SOL. INJ. I.V.", 		         new Integer(207));
      mapFormRQ.put("LIQ.", 				     new Integer(197));
      mapFormRQ.put("SOL. ORALE PED.", 		     new Integer(226));
      mapFormRQ.put("CR. TOP. HUIL.", 		     new Integer(115));
      mapFormRQ.put("SOL. INJ. S.C. (SE", 	     new Integer(197));
      mapFormRQ.put("CO. CROQ.", 			     new Integer(179));
      mapFormRQ.put("SOL. TOP.", 			     new Integer(214));
      mapFormRQ.put("ANNEAU VAG.", 		         new Integer(227));
      mapFormRQ.put("PD. POUR INH.", 		     new Integer(138));
      mapFormRQ.put("ELIX. PED.", 			     new Integer(209));
      mapFormRQ.put("GEL TOP.", 			     new Integer(130));
      mapFormRQ.put("CAPS. L.A.", 			     new Integer(171));
      mapFormRQ.put("SUSP. INJ. I.M.", 	         new Integer(223));
      mapFormRQ.put("SIR.", 				     new Integer(212));
      mapFormRQ.put("SOL. INJ.", 			     new Integer(197));
      mapFormRQ.put("CAPS. A SAUPOUDRER",        new Integer(167));
      mapFormRQ.put("PD. (USAGE EXTERNE",        new Integer(214));
      mapFormRQ.put("SOL. POUR INH.", 		     new Integer(103));
      mapFormRQ.put("PD. PERF. I.V.", 		     new Integer(207));
      mapFormRQ.put("CO. (91)", 			     new Integer(175));
      mapFormRQ.put("SOL. UROL.", 			     new Integer(203));
      mapFormRQ.put("CR. TOP. (EMOL.)", 	     new Integer(115)); //Cream, topical
      mapFormRQ.put("GEL TOP. (ORAL)", 	         new Integer(130));//GEL, TOPICAL
      mapFormRQ.put("PD. INJ. I.M.", 		     new Integer(197));
      mapFormRQ.put("LIQ. (RECT.)", 		     new Integer(213));
      mapFormRQ.put("SOL. INJ. S.C.", 		     new Integer(197));
      mapFormRQ.put("CO. VAG. (EFF.)", 	         new Integer(190));
      mapFormRQ.put("PANS.", 				     new Integer(159));
      mapFormRQ.put("POM. TOP. (ORALE)", 	     new Integer(153));//OINTMENT, TOPICAL
      mapFormRQ.put("CAPS. OU CO.", 		     new Integer(166));
      mapFormRQ.put("SOL. INJ. HUIL.", 		     new Integer(197));
      mapFormRQ.put("CO. OU CO. DISS. O",        new Integer(181));
      mapFormRQ.put("CO. L.A.",                  new Integer(184));
      mapFormRQ.put("CO. VAG.", 		         new Integer(190));
      mapFormRQ.put("CO. DISS. ORALE",           new Integer(181));
      mapFormRQ.put("APRES-SHAMP.", 		     new Integer(142));
      mapFormRQ.put("GEL VAG.", 			     new Integer(132));
      mapFormRQ.put("SOL. INJ. I.M.",            new Integer(197));
      mapFormRQ.put("PD.", 				         new Integer(223));
      mapFormRQ.put("PD. INJ. S.C.",             new Integer(197));
      mapFormRQ.put("SOL. CAP.", 			     new Integer(144));
      mapFormRQ.put("IMPLANT", 			         new Integer(227));
      mapFormRQ.put("GOMME A MACHER", 		     new Integer(135));
      mapFormRQ.put("CAPS. ENT.", 			     new Integer(169));
      mapFormRQ.put("EMULS. TOP.", 		         new Integer(214));
      mapFormRQ.put("LOT. CAP.", 			     new Integer(144));
      mapFormRQ.put("CAPS. L.A. (12 H)", 		 new Integer(173));
      mapFormRQ.put("CARTOUCHE", 			     new Integer(197));
      mapFormRQ.put("PD. POUR INH. NAS.", 	     new Integer(136));
      mapFormRQ.put("SOL. INJ. S.C. (AP",        new Integer(197));
      mapFormRQ.put("PD. INJ./TOP.", 		     new Integer(197));
      mapFormRQ.put("SOL. INJ. EPI.", 		     new Integer(197));
      mapFormRQ.put("ELIX.", 				     new Integer(209));
      mapFormRQ.put("GEL VAG. (APP.)", 	         new Integer(133));//GEL, VAGINAL
      mapFormRQ.put("BANDELETTE", 			     new Integer(232));
      mapFormRQ.put("SOL. PERF. I.V.", 	         new Integer(197));
      mapFormRQ.put("POM. RECT. (APP.)", 	      new Integer(152));
      mapFormRQ.put("MECHE", 				       new Integer(157));
      mapFormRQ.put("TROUSSE", 		           new Integer(174));
      mapFormRQ.put("SERINGUE", 			       new Integer(197));
      mapFormRQ.put("VAP. TOP.", 			     new Integer(218));
      mapFormRQ.put("POM. OPH.", 			     new Integer(150));
      mapFormRQ.put("SUPP.", 				     new Integer(219));
      mapFormRQ.put("SOL. NAS.", 		         new Integer(216));
      mapFormRQ.put("BAND.", 			         new Integer(158));
      mapFormRQ.put("SOL. OT.", 			     new Integer(197));
      mapFormRQ.put("CO L.A.", 			         new Integer(184));
      mapFormRQ.put("CR. VAG. (APP.)", 	         new Integer(117));
      mapFormRQ.put("CO. (28)", 			     new Integer(175));
      mapFormRQ.put("CO. S-LING.", 	             new Integer(189));
      mapFormRQ.put("POM. TOP.", 		         new Integer(153));//OINTMENT, TOPICAL
      mapFormRQ.put("SOL. RECT.", 			     new Integer(213));
      mapFormRQ.put("GRAN.", 			         new Integer(134));//GRANULE
      mapFormRQ.put("CAPS. L.A. (24 H)",         new Integer(187));
      mapFormRQ.put("CO.", 				         new Integer(174));

   }


   /**
    * Maps English dose-form names to integer codes, again by exact, case-sensitive key. Several
    * codes also appear in mapFormRQ: GEL maps to 125 in both, and CAPSULE and CAPS. both map to
    * 167. Names with a release or coating qualifier often share the plain name's code, as POWDER
    * and POWDER (ENTERIC-COATED) both give 191.
    */
   public static final Map<String, Integer> mapFormSC = new HashMap<String, Integer>();

   static {
      mapFormSC.put("TABLET (ENTERIC-COATED)",                  new Integer(183));
      mapFormSC.put("CAPSULE (SUSTAINED-RELEASE)",              new Integer(171));
      mapFormSC.put("PATCH (EXTENDED RELEASE)",                 new Integer(160));
      mapFormSC.put("SOAP BAR",                                 new Integer(106));
      mapFormSC.put("LEAF",                                     new Integer(248));
      mapFormSC.put("SOLUTION (LONG-ACTING)",                   new Integer(197));
      mapFormSC.put("PIECE (CHEWABLE)",                         new Integer(247));
      mapFormSC.put("RING (SLOW-RELEASE)",                      new Integer(227));
      mapFormSC.put("LIPOSOMES",                                new Integer(223));
      mapFormSC.put("GRANULES FOR SUSPENSION,EXTENDED RELEASE", new Integer(134));
      mapFormSC.put("CAPSULE (ENTERIC-COATED)",                 new Integer(169));
      mapFormSC.put("MOUTHWASH/GARGLE",                         new Integer(211));
      mapFormSC.put("TABLET (EFFERVESCENT)",                    new Integer(181));
      mapFormSC.put("CAPSULE (IMMEDIATE RELEASE)",              new Integer(167));
      mapFormSC.put("AEROSOL, METERED DOSE",                    new Integer(104));
      mapFormSC.put("SEED",                                     new Integer(134));
      mapFormSC.put("PAD",                                      new Integer(156));
      mapFormSC.put("TOOTHPASTE",                               new Integer(238));
      mapFormSC.put("GLOBULES",                                 new Integer(108));
      mapFormSC.put("SUPPOSITORY (SUSTAINED-RELEASE)",          new Integer(219));
      mapFormSC.put("POWDER (EFFERVESCENT)",                    new Integer(191));
      mapFormSC.put("SOLUTION",                                 new Integer(197));
      mapFormSC.put("SPRAY, METERED DOSE",                      new Integer(104));
      mapFormSC.put("TABLET (ORALLY DISINTEGRATING)",           new Integer(181));
      mapFormSC.put("GRANULES FOR SUSPENSION, DELAYED RELEASE", new Integer(134));
      mapFormSC.put("GEL",                                      new Integer(125));
      mapFormSC.put("SHAMPOO",                                  new Integer(142));
      mapFormSC.put("SUSPENSION (ULTRA-LENTE)",                 new Integer(227));
      mapFormSC.put("TABLET (COMBINED RELEASE)",                new Integer(180));
      mapFormSC.put("SPRAY, BAG-ON-VALVE",                      new Integer(218));
      mapFormSC.put("BAR (CHEWABLE)",                           new Integer(247));
      mapFormSC.put("DRESSING",                                 new Integer(156));
      mapFormSC.put("POWDER (EXTENDED RELEASE)",                new Integer(191));
      mapFormSC.put("DRUG PREMIX",                              new Integer(166));
      mapFormSC.put("PENCIL",                                   new Integer(232));
      mapFormSC.put("CAPSULE (DELAYED RELEASE)",                new Integer(171));
      mapFormSC.put("POWDER",                                   new Integer(191));
      mapFormSC.put("SYRUP (EXTENDED-RELEASE)",                 new Integer(212));
      mapFormSC.put("GAS",                                      new Integer(242));
      mapFormSC.put("TAPE",                                     new Integer(158));
      mapFormSC.put("POWDER (ENTERIC-COATED)",                  new Integer(191));
      mapFormSC.put("METERED-DOSE (AEROSOL)",                   new Integer(104));
      mapFormSC.put("PACKAGE",                                  new Integer(174));
      mapFormSC.put("TABLET",                                   new Integer(174));
      mapFormSC.put("DISC",                                     new Integer(119));
      mapFormSC.put("CAPSULE",                                  new Integer(167));
      mapFormSC.put("METERED-DOSE PUMP",                        new Integer(104));
      mapFormSC.put("LOTION",                                   new Integer(143));
      mapFormSC.put("INSERT",                                   new Integer(166));
      mapFormSC.put("TEA (HERBAL)",                             new Integer(208));
      mapFormSC.put("PILL",                                     new Integer(166));
      mapFormSC.put("VAGINAL TABLET",                           new Integer(190));
      mapFormSC.put("SUSPENSION (LENTE)",                       new Integer(227));
      mapFormSC.put("LIQUID",                                   new Integer(197));
      mapFormSC.put("LOZENGE",                                  new Integer(188));
      mapFormSC.put("SOLUTION (EXTENDED RELEASE)",              new Integer(197));
      // This key is stored literally with its digit prefix and is matched like any other name.
      mapFormSC.put("0-UNASSIGNED",                             new Integer(166));
      mapFormSC.put("CORD",                                     new Integer(166));
      mapFormSC.put("TABLET FOR SUSPENSION",                    new Integer(181));
      mapFormSC.put("STRIP",                                    new Integer(232));
      mapFormSC.put("DISC (EXTENDED-RELEASE)",                  new Integer(119));
      mapFormSC.put("TABLET (DELAYED AND IMMEDIATE RELEASE)",   new Integer(182));
      mapFormSC.put("WIPE",                                     new Integer(156));
      mapFormSC.put("VAGINAL TABLET, EFFERVESCENT",             new Integer(190));
      mapFormSC.put("OVULE",                                    new Integer(222));
      mapFormSC.put("CARTRIDGE",                                new Integer(156));
      mapFormSC.put("SUSPENSION",                               new Integer(223));
      mapFormSC.put("ENEMA",                                    new Integer(205));
      mapFormSC.put("SUPPOSITORY",                              new Integer(219));
      mapFormSC.put("PELLET",                                   new Integer(237));
      mapFormSC.put("TINCTURE",                                 new Integer(217));
      mapFormSC.put("TABLET (IMMEDIATE RELEASE)",               new Integer(174));
      mapFormSC.put("GRANULES",                                 new Integer(134));
      mapFormSC.put("GEL (CONTROLLED-RELEASE)",                 new Integer(125));
      mapFormSC.put("PAINT",                                    new Integer(118));
      mapFormSC.put("DOUCHE",                                   new Integer(204));
      mapFormSC.put("KIT",                                      new Integer(166));
      mapFormSC.put("TABLET (CHEWABLE)",                        new Integer(179));
      mapFormSC.put("TABLET (DELAYED AND EXTENDED RELEASE)",    new Integer(182));
      mapFormSC.put("SWAB",                                     new Integer(232));
      mapFormSC.put("PLASTER",                                  new Integer(245));
      mapFormSC.put("EMULSION",                                 new Integer(197));
      mapFormSC.put("JAM",                                      new Integer(239));
      mapFormSC.put("STICK",                                    new Integer(232));
      mapFormSC.put("BLOOD COLLECTION",                         new Integer(197));
      mapFormSC.put("PATCH",                                    new Integer(159));
      mapFormSC.put("IMPLANT",                                  new Integer(227));
      mapFormSC.put("SPONGE",                                   new Integer(246));
      mapFormSC.put("ELIXIR",                                   new Integer(209));
      mapFormSC.put("TABLET (EXTENDED-RELEASE)",                new Integer(184));
      mapFormSC.put("AEROSOL",                                  new Integer(101));
      mapFormSC.put("DROPS",                                    new Integer(198));
      mapFormSC.put("PASTE",                                    new Integer(158));
      mapFormSC.put("CAPSULE (EXTENDED RELEASE)",               new Integer(171));
      mapFormSC.put("TABLET (DELAYED-RELEASE)",                 new Integer(182));
      mapFormSC.put("SUSPENSION (EXTENDED-RELEASE)",            new Integer(227));
      mapFormSC.put("OINTMENT",                                 new Integer(147));
      mapFormSC.put("CAPSULE (CONTROLLED-DELIVERY)",            new Integer(167));
      mapFormSC.put("FLOSS",                                    new Integer(166));
      mapFormSC.put("GRANULES FOR SUSPENSION",                  new Integer(134));
      mapFormSC.put("GUM",                                      new Integer(135));
      mapFormSC.put("BOLUS",                                    new Integer(197));
      mapFormSC.put("SYRUP",                                    new Integer(212));
      mapFormSC.put("INSERT (EXTENDED-RELEASE)",                new Integer(227));
      mapFormSC.put("POWDER FOR SOLUTION",                      new Integer(191));
      mapFormSC.put("SPRAY",                                    new Integer(218));
      mapFormSC.put("POWDER FOR SUSPENSION, SUSTAINED-RELEASE", new Integer(191));
      mapFormSC.put("CREAM",                                    new Integer(109));
      mapFormSC.put("TABLET (SLOW-RELEASE)",                    new Integer(180));
      mapFormSC.put("POWDER FOR SUSPENSION",                    new Integer(191));
      mapFormSC.put("WAFER",                                    new Integer(248));
      mapFormSC.put("PELLET (DENTAL)",                          new Integer(237));
      mapFormSC.put("JELLY",                                    new Integer(125));
   }

   /**
    * Localized route labels are read from Messages once, when the class is initialized, and then
    * selected by an int index. The trailing comments give each index, so inserting or reordering
    * entries shifts every later index that callers rely on.
    */
   public static final String[] ROUTE_TEXT = new String[] {
      Messages.getString("PER_OS"),                   // 0
      Messages.getString("RECTAL"),                   // 1
      Messages.getString("VAGINAL"),                  // 2
      Messages.getString("LOCAL"),                    // 3
      Messages.getString("INTRANASAL"),               // 4
      Messages.getString("SUBLINGUAL"),               // 5
      Messages.getString("OEIL_G"),                   // 6
      Messages.getString("OEIL_D"),                   // 7
      Messages.getString("YEUX"),                     // 8
      Messages.getString("OREILLE_G"),                // 9
      Messages.getString("OREILLE_D"),                // 10
      Messages.getString("OREILLES"),                 // 11
      Messages.getString("SC"),                       // 12
      Messages.getString("INTRAMUSCULAIRE"),          // 13
      Messages.getString("AUTRE_PRECISEZ"),           // 14
      Messages.getString("INTRAVEINEUX"),             // 15
      Messages.getString("INTRATHECALE"),             // 16
      Messages.getString("INTRAVESICAL"),             // 17
      Messages.getString("INTRALESIONNEL")            // 18
   };

   /**
    * Localized dose-form labels selected by an int index, built like ROUTE_TEXT when the class
    * loads. Index 23 uses the same AUTRE_PRECISEZ message as ROUTE_TEXT index 14.
    */
   public static final String[] FORMAT_TEXT = new String[] { 
      Messages.getString("CO"),                   // 0
      Messages.getString("CO_ENTER"),             // 1
      Messages.getString("CO_MASTIC"),            // 2
      Messages.getString("CO_DISSOL_ORALE"),      // 3
      Messages.getString("CO_LA"),                // 4
      Messages.getString("CO_28J"),               // 5
      Messages.getString("CO_21J"),               // 6
      Messages.getString("CAPS"),                 // 7
      Messages.getString("CAPS_CO"),              // 8
      Messages.getString("CAPS_LA"),              // 9
      Messages.getString("OVULE"),                // 10
      Messages.getString("SUPPOSITOIRE"),         // 11
      Messages.getString("SUSP"),                 // 12
      Messages.getString("SOL"),                  // 13
      Messages.getString("CREME"),                // 14
      Messages.getString("ONGUENT"),              // 15
      Messages.getString("POMMADE"),              // 16
      Messages.getString("TIMBRE_CUTANE"),        // 17
      Messages.getString("AEROSOL_DOSEUR"),       // 18
      Messages.getString("INHAL"),                // 19
      Messages.getString("POUDRE_INHALATION"),    // 20
      Messages.getString("PULVERISATEUR_SL"),     // 21
      Messages.getString("VAPORISATEUR"),         // 22
      Messages.getString("AUTRE_PRECISEZ"),       // 23
      Messages.getString("BATONNET")              // 24
   };

   /**
    * An immutable row of prescription details: a posology text, a frequency text and three
    * nullable Integers. Instances are collected in lstRxData.
    */
   public static class RxData implements Serializable {
      public final String pos;
      public final String freq;
      public final Integer qte;
      public final Integer jrs;
      public final Integer rep;

      public RxData(String pos, String freq, Integer qte, Integer jrs, Integer rep) {
         this.pos = pos;
         this.freq = freq;
         this.qte = qte;
         this.jrs = jrs;
         this.rep = rep;
      }
   }

   private static final long serialVersionUID = 1L;
   /**
    * Cache for getCompleteNameForFavorites. It stays null until the first call, which fills it,
    * and nothing in this class resets it afterwards.
    */
   public String completeNameForFavorites = null;
   /**
    * Transient, so it is not written when the prescription is serialized.
    */
   public transient List<RxData> lstRxData = new ArrayList<RxData>();

   /**
    * Starts as an empty set of labels. clone copies the set itself, so a clone's labels can change
    * without touching this object's labels.
    */
   public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
   public EnumSet<XEncounterLabel> getEncLabel(){ return encLabel; }
   /**
    * Stores the caller's set directly instead of copying it, so later changes the caller makes to
    * that set show up here without another setUpdated call.
    */
   public void setEncLabel(EnumSet<XEncounterLabel> status){
      this.encLabel = status;
      setUpdated();
   }

   /**
    * setUpdated runs even when the label was not in the set and removing it changes nothing.
    */
   public void removeXEncounterLabel(XEncounterLabel x){
      encLabel.remove(x);
      setUpdated();
   }

   /**
    * Adding a label already present leaves the EnumSet unchanged, but the object is still marked
    * updated.
    */
   public void addXEncounterLabel(XEncounterLabel x){
      encLabel.add(x);
      setUpdated();
   }

   /**
    * A non-static inner class, so execute writes the din of the enclosing prescription.
    * setStrength calls it; clone gives each copy its own instance bound to that copy.
    */
   protected class StrengthClosure implements Closure, Serializable {
      private static final long serialVersionUID = 1L;

      /**
       * The argument is cast to XDrugStrength, so any other type throws ClassCastException. A null
       * strength is skipped, which leaves din as it was.
       */
      @Override public void execute(Object o) {
         XDrugStrength str = (XDrugStrength) o;
         if (str != null) {
            setDin(str.getDin());
         }
      }
   }
   public Integer idAnchor;
   /**
    * Set through setDin, including indirectly by setStrength through the closure. A manual setDin
    * is therefore overwritten by the next non-null setStrength.
    */
   public Integer din;
   public XImageDecorator decorators;
   public Boolean expired;
   public Long represcribedDatetime;
   public Integer represcribedEncounterId;
   public Integer prevPrescriptionId;
   public Integer dsqTransactionId;
   public Integer dsqPrevTransactionId;
   public String dsqPrevPrescriptionId;
   public String dsqPrevPrescriptionVersion;
   public String dsqPrescriptionId;
   public String dsqPrescriptionVersion;
   public String dsqDMPrescriptionId;
   public String dsqDMPrescriptionVersion;
   public String dsqPrescriptionDispenseId;
   public Integer quantity;
   public Integer treatmentDuration;
   public XMyRouteOfAdministration route;
   public XMyOrderableDrugForm format;
   public XMyHumanSubstanceAdministrationSite site;
   /**
    * getPresumedDateToRenvew treats this as the number of fills after the first: a value of 2
    * gives 3 fills in total. Zero or null counts as a single fill.
    */
   public Integer rx;
   public String posology;
   public Boolean noSubstitution;
   public XDevice device;
   public XDrugStrength strength;
   public String frequency;
   public Boolean toReprescribe;
   public Boolean fromProfExterne;
   public Long entryDate;
   /**
    * Transient, so it is not written when the prescription is serialized. For this reason
    * setStrength recreates it whenever it is null before using it.
    */
   private transient StrengthClosure strengthClosure;
   public Integer id;
   public Integer idNextModificationEntry;
   public String note;
   /**
    * isActiveNow uses stopDate inclusively, so a prescription with a stop date of today is
    * inactive. It uses endDate exclusively, so an end date of today still counts as active.
    */
   public LocalDate startDate;
   public LocalDate stopDate;
   public LocalDate endDate;
   public String stopReason;
   public XAllergyProbability allergy;
   public XAllergySeverity severity;
   public Boolean isDeleted;
   public XBaseEncounter encounter;
   public XBaseEncounter stopEncounter;
   public XChangeDose dosageChange;
   public String dsqIt1;
   public String dsqIt2;
   public String dsqIt3;
   public String dsqIt4;
   public String dsqIt5;
   public String noteDsq;

   /**
    * Creates the closure up front so setStrength can copy the din immediately.
    */
   public XPrescription() {
      strengthClosure = new StrengthClosure();
   }

   @Override @Deprecated public void initialize() {
   }

   /**
    * Child objects can be dirty while this object's own state is not. Checking strength, device,
    * encounter and stopEncounter makes a change in any of them mark the whole prescription dirty.
    */
   @Override public boolean isDirty() {
      boolean dirty = super.isDirty() || (strength != null && strength.isDirty()) ||
            (device != null && device.isDirty()) ||
            (encounter != null && encounter.isDirty()) ||
            (stopEncounter != null && stopEncounter.isDirty());

      return dirty;
   }

   /**
    * Needs a non-null encounter with a non-null patient. Otherwise the chained calls throw
    * NullPointerException.
    */
   public String getName() {
      return getEncounter().getPatient().getName() + Messages.getString("_ORDONNANCE");
   }

   /**
    * Joins the generic name and the posology with one space. Without a strength, the list holds
    * only the posology, so the result is that text alone.
    */
   public String getGenericDrugNameStrengthPosol() {
      List<String> lst = new ArrayList<String>();

      if (getStrength() != null) {
         lst.add(getStrength().getGenericName());
      }
      lst.add(getPosology());
      return new JoinList(" ", lst).toString();
   }
   
   /**
    * Needs non-null format and rx, or value() and toString() throw. A null frequency becomes the
    * text "null" through string concatenation. The parts are joined with no separator, for example
    * "amoxicillin 1 co" + form + "tid" + "2".
    */
   public final String getCompleteNameForFavorites(){
      if (completeNameForFavorites == null){
         completeNameForFavorites = getGenericDrugNameStrengthPosol() + getFormat().value() +  getFrequency() + getRx().toString();         
      }
      
      return completeNameForFavorites;
   }

   /**
    * Same as getGenericDrugNameStrengthPosol, but it uses the strength's commercial name.
    */
   public String getCommercialDrugNameStrengthPosol() {
      List<String> lst = new ArrayList<String>();

      if (getStrength() != null) {
         lst.add(getStrength().getCommercialName());
      }
      lst.add(getPosology());
      return new JoinList(" ", lst).toString();
   }

   public Integer getQuantity() {
      return quantity;
   }

   public void setQuantity(Integer quantity) {
      this.quantity = quantity;
      setUpdated();
   }

   public Integer getTreatmentDuration() {
      return treatmentDuration;
   }

   public void setTreatmentDuration(Integer treatmentDuration) {
      this.treatmentDuration = treatmentDuration;
      setUpdated();
   }

   public XMyRouteOfAdministration getRoute() {
      return route;
   }

   public void setRoute(XMyRouteOfAdministration route) {
      this.route = route;
      setUpdated();
   }

   public XMyOrderableDrugForm getFormat() {
      return format;
   }

   public void setFormat(XMyOrderableDrugForm format) {
      this.format = format;
      setUpdated();
   }

   public Integer getRx() {
      return rx;
   }

   public void setRx(Integer rx) {
      this.rx = rx;
      setUpdated();
   }

   public String getPosology() {
      return posology;
   }

   public void setPosology(String posology) {
      this.posology = posology;
      setUpdated();
   }

   public Boolean getNoSubstitution() {
      return noSubstitution;
   }

   public void setNoSubstitution(Boolean noSubstitution) {
      this.noSubstitution = noSubstitution;
      setUpdated();
   }

   public Boolean getIsDeleted() {
      return isDeleted;
   }

   public void setIsDeleted(Boolean isDeleted) {
      this.isDeleted = isDeleted;
      setUpdated();
   }

   public XDevice getDevice() {
      return device;
   }

   public void setDevice(XDevice d) {
      this.device = d;
      setUpdated();
   }

   public XDrugStrength getStrength() {
      return strength;
   }

   /**
    * Besides storing the strength, the closure copies its din through setDin. Passing null keeps
    * the old din. The object is marked updated both by setDin and by the setUpdated call here.
    */
   public void setStrength(XDrugStrength strength) {
      this.strength = strength;
      if (strengthClosure == null) {
         strengthClosure = new StrengthClosure();
      }
      strengthClosure.execute(strength);
      setUpdated();
   }

   public String getFrequency() {
      return frequency;
   }

   public void setFrequency(String frequency) {
      this.frequency = frequency;
      setUpdated();
   }

   @Override public Integer getId() {
      return id;
   }

   @Override public void setId(Integer id) {
      this.id = id;
      setUpdated();
   }

   public Integer getIdNextModificationEntry() {
      return idNextModificationEntry;
   }

   /**
    * Doesn't call setUpdated. isActiveNow treats any non-null value as a sign that the
    * prescription was superseded, and then reports it inactive.
    */
   public void setIdNextModificationEntry(Integer id_next_modification_entry) {
      this.idNextModificationEntry = id_next_modification_entry;
   }

   @Override public XBaseEncounter getEncounter() {
      return encounter;
   }

   @Override public void setEncounter(XBaseEncounter encounter) {
      this.encounter = encounter;
      setUpdated();
   }

   public XImageDecorator getDecorators() {
      return decorators;
   }

   public void setDecorators(XImageDecorator decorators) {
      this.decorators = decorators;
   }

   /**
    * Copies the clinical fields of another prescription onto this one, through the setters so that
    * each change is recorded. It does not copy id, idAnchor, dates, encounters, site or the dsq
    * identifiers. A null argument throws NullPointerException named "prescription" before anything
    * changes.
    */
   public void useInformationFrom(final XPrescription prescription) {
      if (prescription == null) {
         throw new NullPointerException("prescription");
      }

      // All setters run between disable and enable. If one of them throws, enable is never reached
      // for this object.
      ObjectListenerManager.disable(this);
      setQuantity(prescription.getQuantity());
      setTreatmentDuration(prescription.getTreatmentDuration());
      setRoute(prescription.getRoute());
      setFormat(prescription.getFormat());
      setRx(prescription.getRx());
      setPosology(prescription.getPosology());
      setNoSubstitution(prescription.getNoSubstitution());
      setIsDeleted(prescription.getIsDeleted());
      setDevice(prescription.getDevice());
      // setStrength also copies the source strength's din through the closure, so din follows the
      // strength even though it is not copied directly.
      setStrength(prescription.getStrength());
      setFrequency(prescription.getFrequency());
      setToReprescribe(prescription.getToReprescribe());
      setFromProfExterne(prescription.getFromProfExterne());
      setNote(prescription.getNote());
      setDsqIt1(prescription.getDsqIt1());
      setDsqIt2(prescription.getDsqIt2());
      setDsqIt3(prescription.getDsqIt3());
      setDsqIt4(prescription.getDsqIt4());
      setDsqIt5(prescription.getDsqIt5());

      // Re-enables with true, whereas childModified passes false when it re-enables.
      ObjectListenerManager.enable(this, true);
   }

   /**
    * Starts from super.clone and then assigns the fields explicitly. Plain values and enums are
    * shared between the two objects, while device, strength, encounter, stopEncounter and the
    * label set are cloned, so editing those on the copy leaves the original unchanged.
    */
   @Override public XPrescription clone() {
      XPrescription c = (XPrescription) super.clone();

      c.id = id;
      c.idAnchor = idAnchor;
      c.decorators = decorators;
      c.endDate = endDate;
      c.stopDate = stopDate;
      c.din = din;
      c.represcribedDatetime = represcribedDatetime;
      c.represcribedEncounterId = represcribedEncounterId;
      c.prevPrescriptionId = prevPrescriptionId;
      c.dsqPrescriptionId = dsqPrescriptionId;
      c.dsqPrescriptionVersion = dsqPrescriptionVersion;
      c.dsqDMPrescriptionId = dsqDMPrescriptionId;
      c.dsqDMPrescriptionVersion = dsqDMPrescriptionVersion;
      c.dsqPrevPrescriptionId= dsqPrevPrescriptionId ;
      c.dsqPrevPrescriptionVersion = dsqPrevPrescriptionVersion ;
      c.dsqTransactionId = dsqTransactionId;
      c.dsqPrevTransactionId= dsqPrevTransactionId;
      c.dsqPrescriptionDispenseId = dsqPrescriptionDispenseId;
      c.quantity = quantity;
      c.treatmentDuration = treatmentDuration;
      c.route = route;
      c.site = site;
      c.format = format;
      c.rx = rx;
      c.posology = posology;
      c.noSubstitution = noSubstitution;
      c.isDeleted = isDeleted;
      c.toReprescribe = toReprescribe;
      c.device = device == null ? null : device.clone();
      c.strength = strength == null ? null : strength.clone();
      c.frequency = frequency;
      // c.new binds the closure to the copy. Without this, setStrength on the clone would write
      // the din of the original prescription.
      c.strengthClosure = c.new StrengthClosure();
      c.note = note;
      c.startDate = startDate;
      c.stopReason = stopReason;
      c.allergy = allergy;
      c.severity = severity;
      c.dsqIt1 = dsqIt1;
      c.dsqIt2 = dsqIt2;
      c.dsqIt3 = dsqIt3;
      c.dsqIt4 = dsqIt4;
      c.dsqIt5 = dsqIt5;

      if (encounter != null) {
         c.encounter = encounter.clone();
      }

      if (stopEncounter != null) {
         c.stopEncounter = stopEncounter.clone();
      }

      // EnumSet.clone gives an independent set, so labels added to the copy don't appear on the
      // original.
      c.encLabel = encLabel.clone();
      
      return c;
   }

   public Boolean getToReprescribe() {
      return toReprescribe;
   }

   /**
    * Unlike most setters, this one and the next two don't call setUpdated, so changing only these
    * fields does not mark the object updated.
    */
   public void setToReprescribe(Boolean toReprescribe) {
      this.toReprescribe = toReprescribe;
   }

   public Boolean getFromProfExterne() {
      return fromProfExterne;
   }

   public void setFromProfExterne(Boolean b) {
      this.fromProfExterne = b;
   }

   public Long getEntryDate() {
      return entryDate;
   }

   public void setEntryDate(Long entryDate) {
      this.entryDate = entryDate;
   }

   public XMyHumanSubstanceAdministrationSite getSite() {
      return site;
   }

   /**
    * Also doesn't call setUpdated, even though site is cleared together with other fields in
    * childModified.
    */
   public void setSite(XMyHumanSubstanceAdministrationSite site) {
      this.site = site;
   }

   @Override public String toString() {
      return String.format("XPrescription [idAnchor=%s, id=%s, encounter=%s, quantity=%s, treatmentDuration=%s, route=%s, format=%s, site=%s, rx=%s, posology=%s, noSubstitution=%s, isDeleted=%s, strength=%s, frequency=%s, toReprescribe=%s, entryDate=%s]", //$NON-NLS-1$
            getIdAnchor(), getId(), getEncounter(), quantity, treatmentDuration, route, format, site, rx, posology, noSubstitution, isDeleted, strength, frequency, toReprescribe, entryDate);

   }

   /**
    * When the current strength's drug type is FOURNITURE, it clears strength, format, site,
    * frequency and route with listener notifications disabled, then passes the change on to the
    * superclass. Without a strength, or with any other drug type, it only delegates.
    */
   @Override protected void childModified(Object object) {
      if (getStrength() != null && getStrength().getDrugType() == XDrugType.FOURNITURE) {
         ObjectListenerManager.disable(this);
         // setStrength(null) makes the closure skip its work, so din keeps the value of the
         // removed strength.
         setStrength(null);
         setFormat(null);
         setSite(null);
         setFrequency(null);
         setRoute(null);
         ObjectListenerManager.enable(this, false);
      }
      super.childModified(object);
   }

   /**
    * Estimates the date by which the prescription needs renewing. It returns null when there is no
    * start date. Otherwise it tries three methods in order: treatment duration times fills,
    * quantity divided by daily doses, and finally the stop or end date. The result is then capped
    * by the effective end and by a two-year limit.
    */
   public LocalDate getPresumedDateToRenvew() {
      LocalDate ld = null;
      LocalDate start = null;
      LocalDate stop = null;
      LocalDate end = null;
      LocalDate realEnd = null;
      Integer nbJr = null;
      int nbRx = 1;
      int qte = 0;

      if (getStartDate() != null) {
         start = getStartDate();
      }
      if (start != null) {

         if (getStopDate() != null) {
            stop = getStopDate();
         }
         if (getEndDate() != null) {
            end = getEndDate();
         }
         // The effective end is the earlier of the stop and end dates, or whichever one exists.
         // When both are null it stays null, which sends the last fallback to start plus two
         // years.
         if (stop == null) {
            realEnd = end;
         } else if (end == null) {
            realEnd = stop;
         } else if (end.before(stop)) {
            realEnd = end;
         } else {
            realEnd = stop;
         }

         // Zero or negative durations are ignored, so the next method is tried.
         if (getTreatmentDuration() != null && getTreatmentDuration() > 0) {
            nbJr = getTreatmentDuration();
         }
         if (getRx() != null && getRx() > 0) {
            nbRx = getRx() + 1;
         }
         if (getQuantity() != null && getQuantity() > 0) {
            // Quantity is per fill, so it is multiplied by the fill count: a quantity of 30 with
            // rx 1 gives 60 units.
            qte = getQuantity() * nbRx;
         }
         // Duration takes priority over quantity. For example, 30 days with rx 2 means 3 fills,
         // and the result is start plus 90 days.
         if (nbJr != null) {
            ld = start.plusDay(nbJr * nbRx);
         } else if (qte > 0 && getFrequency() != null && getFrequency() != null) {
            // If findNPerDay gives 0, the number of days can't be derived, and the estimate falls
            // back to start plus two years.
            Double nbPerDay = RxUtil.findNPerDay(getFrequency(), false);
            if (nbPerDay.equals(0d)) {
               ld = start.plusYear(2);
            } else {
               // Integer truncation: 60 units at 2 per day gives 30 days, and 10 units at 3 per
               // day gives 3.33, which becomes 3 days.
               int duree = (int) (qte / nbPerDay);
               ld = start.plusDay(duree);
            }
         } else {
            // With no usable duration or quantity, the effective end date is used if there is one,
            // and otherwise start plus two years.
            ld = (realEnd == null) ? start.plusYear(2) : realEnd;
         }


         // A computed date after the effective end is pulled back to that end, since the
         // prescription stops sooner anyway.
         if (ld != null && realEnd != null && realEnd.before(ld)) {
            ld = realEnd;
         }
         // The limit is checked against today plus two years, but the replacement value is start
         // plus two years. For a start date far in the past, that replacement can fall before
         // today.
         if (ld != null && ld.after(LocalDate.today().plusYear(2))) {
            ld = start.plusYear(2);
         }

      }

      return ld;
   }

   /**
    * With a null id, it falls back to the superclass equality. With an id, it compares hash codes,
    * so two prescriptions with the same id are equal whatever their other fields hold.
    */
   public boolean equals(Object obj) {
      boolean equals = false;
      if (obj instanceof XPrescription) {
         if (getId() == null) {
            equals = super.equals(obj);
         } else {
            equals = this.hashCode() == obj.hashCode();
         }
      }
      return equals;
   }

   /**
    * Follows equals: an id-less object uses the superclass hash, and with an id the hash is that
    * of a prefixed string. For example, id 42 hashes the text "XPrescription42". Setting an id
    * later changes the hash, which matters for objects already stored in hash-based collections.
    */
   public int hashCode() {
      int hashCode = 0;
      if (getId() == null) {
         hashCode = super.hashCode();
      } else {
         hashCode = ("XPrescription" + getId().hashCode()).hashCode(); //$NON-NLS-1$
      }
      return hashCode;
   }

   public Long getReprescribedDatetime() {
      return represcribedDatetime;
   }

   public void setReprescribedDatetime(Long resprescribedDatetime) {
      this.represcribedDatetime = resprescribedDatetime;
      setUpdated();
   }

   public Integer getPrevPrescriptionId() {
      return prevPrescriptionId;
   }

   /**
    * Like the dsq-prefixed setters below, this one doesn't call setUpdated.
    */
   public void setPrevPrescriptionId(Integer prevPrescriptionId) {
      this.prevPrescriptionId = prevPrescriptionId;
   }

   public Integer getDsqTransactionId() {
      return dsqTransactionId;
   }

   public void setDsqTransactionId(Integer dsqTransactionId) {
      this.dsqTransactionId = dsqTransactionId;
   }
  
   public Integer getDsqPrevTransactionId() {
      return dsqPrevTransactionId;
   }
   public void setDsqPrevTransactionId(Integer dsqTransactionId) {
       this.dsqPrevTransactionId = dsqTransactionId;
    }

   

   public String getDsqPrevPrescriptionId() 
   {
	   return dsqPrevPrescriptionId;
   }


   public void setDsqPrevPrescriptionId(String dsqPrevPrescriptionId){
      this.dsqPrevPrescriptionId = dsqPrevPrescriptionId;
   }

   public String getDsqPrevPrescriptionVersion() {
      return dsqPrevPrescriptionVersion;
   }
   public void setDsqPrevPrescriptionVersion(String dsqPrevPrescriptionVersion) {
      this.dsqPrevPrescriptionVersion = dsqPrevPrescriptionVersion;
   }

   /**
    * True only when the dsq prescription id contains the substring "sending". A null id gives
    * false.
    */
   public boolean isStillInSendingToDsqState() {
      return dsqPrescriptionId != null && dsqPrescriptionId.contains("sending");
   }

   public String getDsqPrescriptionId() {
      return dsqPrescriptionId;
   }
 
   public void setDsqPrescriptionId(String dsqPrescriptionId) {
      this.dsqPrescriptionId = dsqPrescriptionId;
   }

   public String getDsqPrescriptionVersion() {
      return dsqPrescriptionVersion;
   }
 
   public void setDsqPrescriptionVersion(String dsqPrescriptionVersion) {
      this.dsqPrescriptionVersion = dsqPrescriptionVersion;
   }

   public String getDsqDMPrescriptionId() {
      return dsqDMPrescriptionId;
   }
 
   public void setDsqDMPrescriptionId(String dsqDMPrescriptionId) {
      this.dsqDMPrescriptionId = dsqDMPrescriptionId;
   }
   
 

   public String getDsqDMPrescriptionVersion() {
      return dsqDMPrescriptionVersion;
   }
 
   public void setDsqDMPrescriptionVersion(String dsqDMPrescriptionVersion) {
      this.dsqDMPrescriptionVersion = dsqDMPrescriptionVersion;
   }


   public String getDsqPrescriptionDispenseId() {
      return dsqPrescriptionDispenseId;
   }
 
   public void setDsqPrescriptionDispenseId(String dsqPrescriptionDispenseId) {
      this.dsqPrescriptionDispenseId = dsqPrescriptionDispenseId;
   }
 
   @Override public Integer getIdAnchor() {
      return this.idAnchor;
   }

   public void setIdAnchor(Integer idAnchor) {
      this.idAnchor = idAnchor;
   }

   public Integer getDin() {
      return this.din;
   }

   public void setDin(Integer din) {
      this.din = din;
      setUpdated();
   }

   public void setReprescribedEncounterId(Integer represcribedEncounterId) {
      this.represcribedEncounterId = represcribedEncounterId;
      setUpdated();
   }

   public Integer getReprescribedEncounterId() {
      return this.represcribedEncounterId;
   }

   /**
    * Active means all of these: not flagged deleted, not superseded, stop date after today, and
    * end date not before today. It must also not have been re-prescribed more than 10 seconds ago.
    * The clock is read once, so the date checks and the 10-second check use the same instant.
    */
   public boolean isActiveNow() {
      long referenceTime = DateUtil.now();
      LocalDate referenceDate = LocalDate.fromTimeInMillisLOCAL(referenceTime);

      // Boolean.TRUE.equals treats a null isDeleted as not deleted, so the check never unboxes a
      // null.
      if (!Boolean.TRUE.equals(this.getIsDeleted()) && this.getIdNextModificationEntry() == null && !(this.getStopDate() != null && (this.getStopDate().beforeOrEquals(referenceDate)) )
            && !(this.getEndDate() != null && this.getEndDate().before(referenceDate)) ) {
         // a prescription re-prescribed more than 10 seconds ago is no longer active
         return this.getReprescribedDatetime() == null || this.getReprescribedDatetime() + 10000L > referenceTime;
      } else {
         return false;
      }
   }

   /**
    * A prescription linked to a previous one counts as a represcription only while it has no stop
    * date.
    */
   public boolean isReprescription() {
      return this.getPrevPrescriptionId() != null && this.getStopDate() == null;
   }

   public String getNote() {
      return this.note;
   }

   public void setNote(final String note) {
      this.note = note;
      setUpdated();
   }

   public LocalDate getStartDate() {
      return this.startDate;
   }

   public void setStartDate(final LocalDate startDate) {
      this.startDate = startDate;
      setUpdated();
   }

   public LocalDate getStopDate() {
      return this.stopDate;
   }

   public void setStopDate(final LocalDate stopDate) {
      this.stopDate = stopDate;
      setUpdated();
   }

   public String getStopReason() {
      return this.stopReason;
   }

   public void setStopReason(final String stopReason) {
      this.stopReason = stopReason;
      setUpdated();
   }

   public XAllergyProbability getAllergy() {
      return this.allergy;
   }

   public void setAllergy(final XAllergyProbability allergy) {
      this.allergy = allergy;
      setUpdated();
   }

   public XAllergySeverity getSeverity() {
      return this.severity;
   }

   public void setSeverity(final XAllergySeverity severity) {
      this.severity = severity;
      setUpdated();
   }

   public LocalDate getEndDate() {
      return this.endDate;
   }

   public void setEndDate(final LocalDate endDate) {
      this.endDate = endDate;
      setUpdated();
   }

   public XBaseEncounter getStopEncounter() {
      return this.stopEncounter;
   }

   public void setStopEncounter(final XBaseEncounter xBaseEncounter){
      this.stopEncounter = xBaseEncounter;
      setUpdated();
   }

   public String getDsqIt1() {
      return this.dsqIt1;
   }

   public void setDsqIt1(final String dsqIt1) {
      this.dsqIt1 = dsqIt1;
      setUpdated();
   }

   public String getDsqIt2() {
      return this.dsqIt2;
   }

   public void setDsqIt2(final String dsqIt2) {
      this.dsqIt2 = dsqIt2;
      setUpdated();
   }

   public String getDsqIt3() {
      return this.dsqIt3;
   }

   public void setDsqIt3(final String dsqIt3) {
      this.dsqIt3 = dsqIt3;
      setUpdated();
   }

   public String getDsqIt4() {
      return this.dsqIt4;
   }

   public void setDsqIt4(final String dsqIt4) {
      this.dsqIt4 = dsqIt4;
      setUpdated();
   }

   public String getDsqIt5() {
      return this.dsqIt5;
   }

   public void setDsqIt5(final String dsqIt5) {
      this.dsqIt5 = dsqIt5;
      setUpdated();
   }

   public XChangeDose getDosageChange() {
      return this.dosageChange;
   }

   public void setDosageChange(final XChangeDose dosageChange) {
      this.dosageChange = dosageChange;
      setUpdated();
   }

   /**
    * Without a strength, it returns the device name when there is a device, and otherwise the
    * placeholder "Rx ?". These two results ignore the requested format.
    */
   public String formatName(final XPrescriptionDrugNameFormat format) {
      StringBuilder ret = new StringBuilder(30);

      if (this.getStrength() == null) {
         if (this.getDevice() != null) {
            return this.getDevice().getName();
         }
         return "Rx ?";
      } else {
         String gn = this.getStrength().getGenericName();
         String cn = this.getStrength().getCommercialName();

         // A null format makes the switch throw NullPointerException, but only when a strength
         // exists, because the earlier branch returns first.
         switch (format) {
         case COMMERCIAL:
            ret.append(cn);
            break;

         case COMMERCIAL_AND_GENERIC:
            ret.append(cn);
            ret.append(" (");
            ret.append(gn);
            ret.append(")");
            break;

         case GENERIC:
            ret.append(gn);
            break;

         case GENERIC_AND_COMMERCIAL:
            ret.append(gn);
            ret.append(" (");
            ret.append(cn);
            ret.append(")");
            break;

         // Any constant other than these four cases leaves the builder empty, so the result is an
         // empty string.
         default:
            break;

         }
      }

      return ret.toString();
   }

   /**
    * Transient cache for getIt. It is not written when the object is serialized and is rebuilt on
    * the next call.
    */
   private transient String intentionTx = null;

   /**
    * Builds the text once and then returns the cached copy. The setDsqIt1 to setDsqIt5 setters
    * don't clear it, so the result reflects the values at the first call.
    */
   public String getIt(){

      if (intentionTx == null) {
         List<String> lst = new ArrayList<String>();

         if (StringUtils.isNotBlank(getDsqIt1()))
            lst.add("P1 : " + getDsqIt1().trim());
         if (StringUtils.isNotBlank(getDsqIt2()))
            lst.add("P2 : " + getDsqIt2().trim());
         if (StringUtils.isNotBlank(getDsqIt3()))
            lst.add("P3 : " + getDsqIt3().trim());
         if (StringUtils.isNotBlank(getDsqIt4()))
            lst.add("P4 : " + getDsqIt4().trim());
         if (StringUtils.isNotBlank(getDsqIt5()))
            lst.add("P5 : " + getDsqIt5().trim());
         // Only non-blank texts are included, trimmed and numbered by their field: dsqIt1 " a "
         // and dsqIt3 "b" give "P1 : a, P3 : b". When all five are blank, the result is an empty
         // string, not null.
         intentionTx = (lst.size() == 0) ? "" : new JoinList(", ",lst).toString();

      }
      return intentionTx;
   }


}
