/*
 * Lists medication routes of administration as enum constants, each carrying a numeric id, a
 * French label and an English label. Callers read the constant name through value(), the number
 * through getId() and a label chosen by the current locale through description(). Two static
 * getRoute overloads turn outside data into a constant. The Integer form hands the id to
 * XPrescriptionDomains.getOnlyRoute. The String form scans free text for keywords in a fixed order
 * and returns the first route whose test passes, or null. The constants hold only final fields set
 * once by the constructor, so they carry no changing state.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import java.util.regex.Pattern;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;

/**
 * Declaration order does not follow id order: OT (180000) comes before ICORNTA (66000) and BUC
 * (8000). So ordinal() and the order of values() say nothing about getId(), and code that needs
 * routes in id order must sort on getId() itself.
 */
public enum XMyRouteOfAdministration{
	/**
	 * SO_NA is the constant with id 0, and its label points the reader to other details rather
	 * than naming a route. None of the keyword branches in getRoute(String) return it.
	 */
	SO_NA( 0, "Voir d\u00E9tails", "See details"),
	OT( 180000, "instillation, otique", "instillation, otic"),
	ICORNTA( 66000, "application topique, corn\u00E9enne", "topical application, intracorneal"),
	BUC( 8000, "application topique, buccal", "topical application, buccal"),
	DOUCHE( 20000, "douche, vaginal", "douche, vaginal"),
	DISSOLVE( 19000, "dissoudre, oral", "dissolve, oral"),
	GARGLE( 36000, "se gargariser", "gargle"),
	ENEMA( 25000, "lavement, rectal", "enema, rectal"),
	ISYNINJ( 119000, "injection, synoviale", "injection, intrasynovial"),
	ILESINJ( 87000, "injection, intral\u00E9sionnelle", "injection, intralesional"),
	IM( 93000, "injection, intramusculaire", "injection, intramuscular"),
	ITENDINJ( 121000, "injection, tendineuse", "injection, intratendinous"),
	IU( 130000, "insertion, uterine", "insertion, intrauterine"),
	/**
	 * This is the only intravenous constant getRoute(String) yields; 'I.V' and 'INTRAVENOUS' texts
	 * all land here rather than on IVC, IVINJ, IVPUSH or the other intravenous variants.
	 */
	IV( 135000, "infusion, intraveineuse", "infusion, intravenous"),
	IVC( 136000, "infusion, par cath\u00E9ter intraveineux", "infusion, intravenous catheter"),
	/**
	 * This is the target of the 'TOP.', 'TOPICAL', 'CUT.' and 'DISINFECTANT' keywords in
	 * getRoute(String), so many differently worded texts collapse onto this one route.
	 */
	TOPICAL( 224000, "topique", "topical"),
	SCALP( 201000, "application topique, cuir chevelu", "topical application, scalp"),
	MUC( 156000, "application topique, membrane muqueuse", "topical application, mucous membrane"),
	LARYNGTA( 154000, "application topique, laryng\u00E9e", "topical application, laryngeal"),
	NAIL( 157000, "application topique, ongle", "topical application, nail"),
	NASAL( 158000, "application topique, nasale", "topical application, nasal"),
	RECTAL( 199000, "application topique, rectale", "topical application, rectal"),
	LPINS( 155000, "insertion, voies lacrymales", "insertion, lacrimal puncta"),
	NASALINSTIL( 159000, "instillation, nasale", "instillation, nasal"),
	NASINHL( 160000, "inhalation, nasale", "inhalation, nasal"),
	NASNEB( 165000, "inhalation, n\u00E9bulisation nasale", "inhalation, nebulization, nasal"),
	ORNEB( 166000, "inhalation, n\u00E9bulisation orale", "inhalation, nebulization, oral"),
	ORMUC( 177000, "application topique, oromucosal", "topical application, oromucosal"),
	SKIN( 205000, "application topique, \u00E0 la peau", "topical application, skin"),
	VAGINS( 239000, "application topique, vaginale", "topical application, vaginal"),
	PAINJ( 181000, "injection, p\u00E9ri-articulaire", "injection, periarticular"),
	/**
	 * Both labels are the same text, 'per OS', so description() returns it unchanged in either
	 * language.
	 */
	PO( 193000, "per OS", "per OS"),
	PR( 194000, "insertion, rectale", "insertion, rectal"),
	RECIRR( 198000, "irrigation, rectale", "irrigation, rectal"),
	RETENEMA( 200000, "lavement, r\u00E9tention rectale", "enema, rectal retention"),
	/**
	 * This is the result of the very first keyword test in getRoute(String), so any text holding
	 * 'S.C.' or 'SUBCUTANEOUS' maps here whatever else it contains.
	 */
	SQ( 212000, "injection, sous-cutan\u00E9e", "injection, subcutaneous"),
	SQIMPLNT( 213000, "implatation, sous-cutan\u00E9e", "implantation, subcutaneous"),
	SCINJ( 202000, "injection, sous-conjonctivale", "injection, subconjunctival"),
	SHAMPOO( 203000, "shampooing", "shampoo"),
	SININSTIL( 204000, "instillation, sinus sans pr\u00E9cision", "instillation, sinus, unspecified"),
	SL( 206000, "dissoudre, sublingual", "dissolve, sublingual"),
	SLESINJ( 207000, "injection, sous-l\u00E9sionnelle", "injection, sublesional"),
	IARTINJ( 51000, "injection, articulaire", "injection, intraarticular"),
	IBURSINJ( 53000, "injection, bourse", "injection, intrabursal"),
	/**
	 * From AMNINJ onward, the constants run in ascending id order, each id filling a gap left by
	 * the block above. For example, BLADIRRT (7000) is followed by CAPDINSTL (9000) because 8000
	 * already belongs to BUC.
	 */
	AMNINJ( 1000, "injection, liquide amniotique", "injection, amniotic fluid"),
	BILINJ( 2000, "injection, voie biliaire", "injection, biliary tract"),
	BLADINJ( 3000, "injection, vessie", "injection, urinary bladder"),
	BLADINSTL( 4000, "instillation, catheter urinaire", "instillation, urinary catheter"),
	BLADIRR( 5000, "irrigation, vessie", "irrigation, urinary bladder"),
	BLADIRRC( 6000, "irrigation continue, vessie", "irrigation, urinary bladder, continuous"),
	BLADIRRT( 7000, "irrigation intermittente, vessie", "irrigation, urinary bladder, tidal"),
	CAPDINSTL( 9000, "instillation, port de dialyse p\u00E9riton\u00E9ale ambulatoire continue", "instillation, continuous ambulatory peritoneal dialysis port"),
	CECINSTL( 10000, "instillation, c\u00E9costomie", "instillation, cecostomy"),
	CERV( 11000, "application topique, cervicale", "topical application, cervical"),
	CERVINJ( 12000, "injection, cervicale", "injection, cervical"),
	CERVINS( 13000, "insertion, cervicale (uterus)", "insertion, cervical (uterine)"),
	CHEW( 14000, "m\u00E2cher, oral", "chew, oral"),
	CHOLINJ( 15000, "injection, pour cholangiographie", "injection, for cholangiography"),
	CTINSTL( 16000, "instillation, tube thoracique", "instillation, chest tube"),
	DEN( 17000, "application topique, dentaire", "topical application, dental"),
	DENRINSE( 18000, "rin\u00E7age, dentaire", "rinse, dental"),
	DRESS( 21000, "application topique, pansement imbib\u00E9", "topical application, soaked dressing"),
	EFT( 22000, "instillation, tube ent\u00E9rique", "instillation, enteral feeding tube"),
	ELECTOSMOS( 23000, "\u00E9lectro-osmose", "electro-osmosis"),
	ENDOSININJ( 24000, "injection, sinusale", "injection, endosinusial"),
	ENTINSTL( 26000, "instillation, ent\u00E9rique", "instillation, enteral"),
	EPI( 27000, "infusion, \u00E9pidurale", "infusion, epidural"),
	EPIDURINJ( 28000, "injection, \u00E9pidurale", "injection, epidural"),
	EPIINJ( 29000, "injection, \u00E9pidurale en bolus", "injection, epidural, push"),
	EPINJSP( 30000, "injection, \u00E9pidurale en bolus lent", "injection, epidural, slow push"),
	ETINSTL( 31000, "instillation, tube endo-tracheal", "instillation, endotracheal tube"),
	ETNEB( 32000, "n\u00E9bulisation, tube endo-tracheal", "nebulization, endotracheal tube"),
	EXTCORPDIF( 33000, "diffusion, extracorporelle", "diffusion, extracorporeal"),
	EXTCORPINJ( 34000, "injection, extracorporelle", "injection, extracorporeal"),
	EXTRAMNINJ( 35000, "injection, extra-amiotique", "injection, extra-amniotic"),
	GBINJ( 37000, "injection, gastrique", "injection, gastric button"),
	GIN( 38000, "application topique, gingivale", "topical application, gingival"),
	GINGINJ( 39000, "injection, gingivale", "injection, gingival"),
	GJT( 40000, "instillation, tude de gastro-j\u00E9junostomie", "instillation, gastro-jejunostomy tube"),
	GT( 41000, "instillation, tube de gastrostomie", "instillation, gastrostomy tube"),
	GUIRR( 42000, "irrigation, g\u00E9nito-urinaire", "irrigation, genitourinary"),
	HAIR( 43000, "application topique, cheveux", "topical application, hair"),
	HEMODIFF( 44000, "diffusion, h\u00E9modialyse", "diffusion, hemodialysis"),
	HEMOPORT( 45000, "injection, port d'h\u00E9modialyse", "injection, hemodialysis port"),
	IA( 46000, "infusion, cath\u00E9ter art\u00E9riel", "infusion, intraarterial catheter"),
	IABDINJ( 47000, "injection, intra-abdominale", "injection, intra-abdominal"),
	IAINJ( 48000, "injection, art\u00E9rielle", "injection, intraarterial"),
	IAINJP( 49000, "injection, art\u00E9rielle, bolus", "injection, intraarterial, push"),
	IAINJSP( 50000, "injection, art\u00E9rielle, bolus lent", "injection, intraarterial, slow push"),
	IBRONCHINSTIL( 52000, "instillation, bronchique", "instillation, intrabronchial"),
	IC( 54000, "infusion, intra-cardiaque", "infusion, intracardiac"),
	ICARDINJ( 55000, "injection, intra-cardiaque", "injection, intracardiac"),
	ICARDINJRP( 56000, "injection, intra-cardiaque, bolus rapide", "injection, intracardiac, rapid push"),
	ICARDINJSP( 57000, "injection, intra-cardiaque, bolus lent", "injection, intracardiac, slow push"),
	ICARINJP( 58000, "injection, intra-cardiaque, bolus", "injection, intracardiac, push"),
	ICARTINJ( 59000, "injection, cartilagineuse", "injection, intracartilaginous"),
	ICAUDINJ( 60000, "injection, caudale", "injection, intracaudal"),
	ICAVINJ( 61000, "injection, corps caverneux", "injection, intracavernous"),
	ICAVITINJ( 62000, "injection, cavitaire", "injection, intracavitary"),
	ICEREBINJ( 63000, "injection, c\u00E9r\u00E9brale", "injection, intracerebral"),
	ICISTERNINJ( 64000, "injection, cisternale", "injection, intracisternal"),
	ICOR( 65000, "infusion, coronarienne", "infusion, intracoronary"),
	ICORONINJ( 67000, "injection, intra-coronarienne", "injection, intracoronary"),
	ICORONINJP( 68000, "injection, intra-coronarienne, bolus", "injection, intracoronary, push"),
	ICORONTA( 69000, "application topique, couronne dentaire", "topical application, intracoronal (dental)"),
	/**
	 * This constant has the same French label as ICAVINJ, so French users see identical text for
	 * both and only the English label, value() or getId() tells them apart.
	 */
	ICORPCAVINJ( 70000, "injection, corps caverneux", "injection, intracorpus cavernosum"),
	IDIMPLNT( 71000, "implantation, intra-dermique", "implantation, intradermal"),
	IDINJ( 72000, "injection, intra-dermique", "injection, intradermal"),
	IDISCINJ( 73000, "injection, intra-discale", "injection, intradiscal"),
	IDOUDMAB( 74000, "absorption muqueuse intraduod\u00E9nale", "mucosal absorption, intraduodenal"),
	IDUCTINJ( 75000, "injection, intra-ductale", "injection, intraductal"),
	IDUODINSTIL( 76000, "instillation, duod\u00E9nale", "instillation, intraduodenal"),
	IDURINJ( 77000, "injection, durale", "injection, intradural"),
	IEPIDINJ( 78000, "injection, intra-\u00E9pidermique", "injection, intraepidermal"),
	IEPITHINJ( 79000, "injection, intra-\u00E9pith\u00E9liale", "injection, intraepithelial"),
	IESOPHINSTIL( 80000, "instillation, oesophagienne", "instillation, intraesophageal"),
	IESOPHTA( 81000, "application topique, oesophagienne", "topical application, intraesophageal"),
	IGASTINSTIL( 82000, "instillation, gastrique", "instillation, intragastric"),
	IGASTIRR( 83000, "irrigation, gastrique", "irrigation, intragastric"),
	IGASTLAV( 84000, "lavage, gastrique", "lavage, intragastric"),
	IILEALINJ( 85000, "instillation, il\u00E9ale", "instillation, intraileal"),
	IILEALTA( 86000, "application topique, il\u00E9ale", "topical application, intraileal"),
	ILESIRR( 88000, "irrigation, intral\u00E9sionnelle", "irrigation, intralesional"),
	ILTOP( 89000, "application topique, intral\u00E9sionnelle", "topical application, intralesional"),
	ILUMINJ( 90000, "injection, intraluminal", "injection, intraluminal"),
	ILUMTA( 91000, "application topique, intraluminal", "topical application, intraluminal"),
	ILYMPJINJ( 92000, "injection, intralymphatique", "injection, intralymphatic"),
	IMD( 94000, "injection, intramusculaire profond", "injection, intramuscular, deep"),
	IMZ( 95000, "injection, intramusculaire en z", "injection, intramuscular, z track"),
	IMEDULINJ( 96000, "injection, intram\u00E9dullaire", "injection, intramedullary"),
	INSUF( 97000, "insufflation", "insufflation"),
	INTERMENINJ( 98000, "injection, interamening\u00E9e", "injection, interameningeal"),
	INTERSTITINJ( 99000, "injection, interstitielle", "injection, interstitial"),
	IOINJ( 100000, "injection, intraoculaire", "injection, intraocular"),
	IOINSTL( 101000, "instillation, intraoculaire", "instillation, intraocular"),
	IOIRR( 102000, "irrigation, intraoculaire", "irrigation, intraocular"),
	IONTO( 103000, "application topique, ionophor\u00E8se", "topical application, iontophoresis"),
	IOSSC( 104000, "infusion, intra-osseux continue", "infusion, intraosseous, continuous"),
	IOSSINJ( 105000, "injection, intra-osseux", "injection, intraosseous"),
	IOSURGINS( 106000, "injection, intra-oculaire, chirurgicale", "insertion, intraocular, surgical"),
	IOTOP( 107000, "application topique, intra-oculaire", "topical application, intraocular"),
	IOVARINJ( 108000, "injection, intra-ovarienne", "injection, intraovarian"),
	IPCARDINJ( 109000, "injection, intrap\u00E9ricardique", "injection, intrapericardial"),
	IPERINJ( 110000, "injection, intrap\u00E9riton\u00E9ale", "injection, intraperitoneal"),
	IPINJ( 111000, "injection, intrapulmonaire", "injection, intrapulmonary"),
	IPLRINJ( 112000, "injection, pleural", "injection, intrapleural"),
	IPPB( 113000, "inhalation, resp pression positive intermittente", "inhalation, intermittent positive pressure breathing (ippb)"),
	IPROSTINJ( 114000, "injection, prostatique", "injection, intraprostatic"),
	IPUMPINJ( 115000, "injection, pompe \u00E0 insuline", "injection, insulin pump"),
	ISININSTIL( 116000, "instillation, sinusale", "instillation, intrasinal"),
	ISINJ( 117000, "injection, spinale", "injection, intraspinal"),
	ISTERINJ( 118000, "injection, sternale", "injection, intrasternal"),
	IT( 120000, "infusion, th\u00E9cale", "infusion, intrathecal"),
	ITESTINJ( 122000, "injection, testiculaire", "injection, intratesticular"),
	ITHORINJ( 123000, "injection, thoracique", "injection, intrathoracic"),
	ITINJ( 124000, "injection, th\u00E9cale", "injection, intrathecal"),
	ITRACHINSTIL( 125000, "instillation, trach\u00E9ale", "instillation, intratracheal"),
	ITRACHMAB( 126000, "absorption muqueuse, trach\u00E9ale", "mucosal absorption, intratracheal"),
	ITUBINJ( 127000, "injection, tubulaire", "injection, intratubular"),
	ITUMINJ( 128000, "injection, tumorale", "injection, intratumor"),
	ITYMPINJ( 129000, "injection, tympanique", "injection, intratympanic"),
	IUINJ( 131000, "injection, ut\u00E9rine", "injection, intrauterine"),
	IUINJC( 132000, "injection, cervicale (uterus)", "injection, intracervical (uterus)"),
	IUINSTL( 133000, "instillation, ut\u00E9rine", "instillation, intrauterine"),
	IURETINJ( 134000, "injection, ur\u00E9trale, retrograde", "injection, intraureteral, retrograde"),
	IVCC( 137000, "infusion, par cath\u00E9ter intraveineux en continue", "infusion, intravenous catheter, continuous"),
	IVCI( 138000, "infusion, par cath\u00E9ter intraveineux intermittent", "infusion, intravenous catheter, intermittent"),
	PCA( 139000, "infusion, par cath\u00E9ter intraveineux avec pompe", "infusion, intravenous catheter, pca pump"),
	IVASCINFUS( 140000, "infusion, intravasculaire", "infusion, intravascular"),
	IVASCINJ( 141000, "injection, intravasculaire", "injection, intravascular"),
	IVENTINJ( 142000, "injection, intraventriculaire (coeur)", "injection, intraventricular (heart)"),
	IVESINJ( 143000, "injection, intrav\u00E9siculaire", "injection, intravesicle"),
	IVFLUSH( 144000, "rin\u00E7age, catheter intraveineux", "flush, intravenous catheter"),
	IVINJ( 145000, "injection, intraveineux", "injection, intravenous"),
	IVINJBOL( 146000, "injection, bolus intraveineux", "injection, intravenous, bolus"),
	IVPUSH( 147000, "injection, bolus-push intraveineux", "injection, intravenous, push"),
	IVRPUSH( 148000, "injection, bolus rapide intraveineux", "injection, intravenous, rapid push"),
	IVSPUSH( 149000, "injection, bolus lent intraveineux", "injection, intravenous, slow push"),
	IVITIMPLNT( 150000, "implantation, vitr\u00E9", "implantation, intravitreal"),
	IVITINJ( 151000, "injection, vitr\u00E9", "injection, intravitreal"),
	JJTINSTL( 152000, "instillation, tube de j\u00E9nunostomie", "instillation, jejunostomy tube"),
	LARYNGINSTIL( 153000, "instillation, laryng\u00E9e", "instillation, laryngeal"),
	/**
	 * NASINHLC and NP carry identical labels in both languages, so description() cannot
	 * distinguish them; use value() or getId() where the two must be kept apart.
	 */
	NASINHLC( 161000, "inhalation, canule nasale", "inhalation, nasal cannula"),
	NP( 162000, "inhalation, canule nasale", "inhalation, nasal cannula"),
	NASOGASINSTIL( 163000, "instillation, nasogastrique", "instillation, nasogastric"),
	NEB( 164000, "inhalation, n\u00E9bulisation", "inhalation, nebulization"),
	NGT( 167000, "instillation, tube nasogastrique", "instillation, nasogastric tube"),
	NTT( 168000, "instillation, tube nasotracheal", "instillation, nasotracheal tube"),
	OCDRESTA( 169000, "pansement occlusif", "occlusive dressing technique"),
	OGT( 170000, "instillation, tube orogastrique", "instillation, orogastric tube"),
	OJJ( 171000, "instillation, tube oroj\u00E9junal", "instillation, orojejunum tube"),
	OPTHALTA( 172000, "application topique, ophtalmique", "topical application, ophthalmic"),
	ORALTA( 173000, "application topique, oral", "topical application, oral"),
	ORINHL( 174000, "inhalation, respiratoire", "inhalation, respiratory"),
	ORIFINHL( 175000, "inhalation, d\u00E9bit oral intermittent", "inhalation, oral intermittent flow"),
	REBREATH( 176000, "inhalation, masque \u00E0 recirculation", "inhalation, oral rebreather mask"),
	OROPHARTA( 178000, "application topique, oropharyng\u00E9e", "topical application, oropharyngeal"),
	ORRINSE( 179000, "rineage, oral", "rinse, oral"),
	PARENTINJ( 182000, "injection, parent\u00E9rale", "injection, parenteral"),
	PDONTINJ( 183000, "injection, p\u00E9riodontale", "injection, periodontal"),
	PDONTTA( 184000, "application topique, p\u00E9riodontale", "topical application, periodontal"),
	PDPINJ( 185000, "injection, port de dialyse p\u00E9riton\u00E9ale", "injection, peritoneal dialysis port"),
	PDPINSTL( 186000, "instillation, port de dialyse p\u00E9riton\u00E9ale", "instillation, peritoneal dialysis port"),
	PDURINJ( 187000, "injection, p\u00E9ridurale", "injection, peridural"),
	PERIANAL( 188000, "application topique, p\u00E9rianale", "topical application, perianal"),
	PERINEAL( 189000, "application topique, p\u00E9rin\u00E9ale", "topical application, perineal"),
	PNINJ( 190000, "injection, p\u00E9rineural", "injection, perineural"),
	PNSINJ( 191000, "injection, sinus paranasales", "injection, paranasal sinuses"),
	PNSINSTL( 192000, "instillation, sinus paranasales", "instillation, paranasal sinuses"),
	RBINJ( 195000, "injection, r\u00E9trobulbaire", "injection, retrobulbar"),
	RECINSTL( 196000, "instillation, rectale", "instillation, rectal"),
	RECTINSTL( 197000, "instillation, tube rectale", "instillation, rectal tube"),
	SMUCMAB( 208000, "absorption muqueuse, sous-mucosal", "mucosal absorption, submucosal"),
	SOAK( 209000, "immersion (tremp\u00E9)", "immersion (soak)"),
	SOFTISINJ( 210000, "injection, tissu mou", "injection, soft tissue"),
	SOFTISINSTIL( 211000, "instillation, tissu mou", "instillation, soft tissue"),
	SQINFUS( 214000, "infusion, sous-cutan\u00E9e", "infusion, subcutaneous"),
	SQSURGINS( 215000, "insertion, sous-cutan\u00E9e chirurgicale", "insertion, subcutaneous, surgical"),
	SUBARACHINJ( 216000, "injection, sous-arachnoedienne", "injection, subarachnoid"),
	SUBCONJTA( 217000, "sousconjonctivale", "subconjunctival"),
	SUBMUCINJ( 218000, "injection, sous-muqueuse", "injection, submucosal"),
	SUCK( 219000, "sucer, oromucosal", "suck, oromucosal"),
	SWAB( 220000, "application topique, tampon", "topical application, swab"),
	SWISHSPIT( 221000, "rincer et cracher, oromucusal", "swish and spit out, oromucosal"),
	SWISHSWAL( 222000, "rincer et avaler, oromucosal", "swish and swallow, oromucosal"),
	TMUCTA( 223000, "application topique, transmucosale", "topical application, transmucosal"),
	TRACH( 225000, "inhalation, trach\u00E9ostomie", "inhalation, tracheostomy"),
	TRACHINSTL( 226000, "instillation, trach\u00E9ostomie", "instillation, tracheostomy"),
	TRNSDERM( 227000, "transdermique", "transdermal"),
	TRNSDERMD( 228000, "diffusion, transdermique", "diffusion, transdermal"),
	TRNSLING( 229000, "sublingual", "sublingual"),
	TRPLACINJ( 230000, "injection, plancentaire", "injection, transplacental"),
	TRTRACHINJ( 231000, "injection, trach\u00E9ale", "injection, transtracheal"),
	TRTYMPINSTIL( 232000, "instillation, tympanique", "instillation, transtympanic"),
	TTYMPTABSORP( 233000, "application topique, tympanique", "topical absorption, transtympanic"),
	URETHINJ( 234000, "injection, ur\u00E9trale", "injection, urethral"),
	/**
	 * This constant shares its French label with URETHINJ and URETINJ, so a French user sees the
	 * same text for all three. getRoute(String) returns it for 'UROL.' text.
	 */
	URETHINS( 235000, "injection, ur\u00E9trale", "insertion, urethral"),
	URETHINSTL( 236000, "instillation, ur\u00E9trale", "instillation, urethral"),
	URETHSUP( 237000, "suppositoire, ur\u00E9trale", "suppository, urethral"),
	URETINJ( 238000, "injection, ur\u00E9trale", "injection, ureteral"),
	/**
	 * This is the result of both vaginal keyword tests in getRoute(String); the topical vaginal
	 * constant VAGINS is never returned by that method.
	 */
	VAGINSI( 240000, "insertion, vaginale", "insertion, vaginal"),
	VENT( 241000, "inhalation, ventilateur", "inhalation, ventilator"),
	VENTMASK( 242000, "inhalation, ventimasque", "inhalation, ventimask");

	/**
	 * Returns the constant's name, which valueOf() accepts back, so
	 * XMyRouteOfAdministration.valueOf(IV.value()) gives IV. Unlike description(), the result does
	 * not change with the locale.
	 */
	public String value()
	{
		return name();
	}

	/**
	 * Unboxes the Integer id field. Every constant passes an int literal to the constructor, so id
	 * is never null here and the unboxing cannot throw.
	 */
	public int getId()
	{
		return id;
	}
	
	/**
	 * Returns the English label when LocaleProvider.isEnglish() is true and the French label in
	 * every other case. So any non-English locale gets French text, not just a French one. For IV
	 * that means 'infusion, intravenous' versus 'infusion, intraveineuse'.
	 */
	public String description()
	{
		if (LocaleProvider.isEnglish())
			return descEn;
		else
			return descFr;
	}
	
	/**
	 * Resolves a route from its numeric id by delegating to XPrescriptionDomains.getOnlyRoute. The
	 * result for an unknown or null id is whatever that method returns.
	 */
	public static XMyRouteOfAdministration getRoute(Integer pi_Id)
	{
		return XPrescriptionDomains.getOnlyRoute(pi_Id);
	}
	
	/**
	 * Guesses the route from a free-text route description by keyword matching.
	 */
	public static XMyRouteOfAdministration getRoute(String ps_Text)
	{
		// Stays null throughout and is returned both for blank input and when no keyword matches,
		// so callers must be ready for a null route.
		XMyRouteOfAdministration l_Item = null;
		
		// Blank text returns null before any keyword is tested.
		if (StringUtils.isBlank(ps_Text))
			return l_Item;
		// Every keyword below is uppercase, so uppercasing makes all tests case-insensitive.
		// toUpperCase() with no argument uses the JVM default locale, and reassigning the
		// parameter leaves the caller's string as it was.
		ps_Text = ps_Text.toUpperCase();
		// Tests run top to bottom and the first hit wins, so their order settles texts that hold
		// several keywords. For example, 'S.C. TOPICAL' returns SQ here and never reaches the
		// topical test.
		if (ps_Text.indexOf("S.C.") > -1 || ps_Text.indexOf("SUBCUTANEOUS") > -1)
			return XMyRouteOfAdministration.SQ;
		// Text holding both 'VAG.' and 'ANNEAU' returns VAGINSI, the same route the next test
		// gives to any 'VAG.' or 'VAGINAL' text.
		if (ps_Text.indexOf("VAG.") > -1 && ps_Text.indexOf("ANNEAU") > -1)
			return XMyRouteOfAdministration.VAGINSI;
		if (ps_Text.indexOf("VAG.") > -1 || ps_Text.indexOf("VAGINAL") > -1)
			return XMyRouteOfAdministration.VAGINSI;
		// The sublingual abbreviation is tested both with and without a hyphen, so 'S.LING.' and
		// 'S.-LING.' each map to SL.
		if (ps_Text.indexOf("S.LING.") > -1 || ps_Text.indexOf("S.-LING.") > -1 || ps_Text.indexOf("SUBLINGUAL") > -1)
			return XMyRouteOfAdministration.SL;
		// Topical is tested before transdermal and ophthalmic, so 'TOP. TRANSDERMAL' returns
		// TOPICAL rather than TRNSDERM, and 'TOPICAL OPHTHALMIC' returns TOPICAL rather than
		// OPTHALTA.
		if (ps_Text.indexOf("TOP.") > -1 || ps_Text.indexOf("TOPICAL") > -1)
			return XMyRouteOfAdministration.TOPICAL;
		if (ps_Text.indexOf("TRANSDERMAL") > -1)
			return XMyRouteOfAdministration.TRNSDERM;
		// 'UTER.' is the only uterine keyword, and it maps to IU.
		if (ps_Text.indexOf("UTER.") > -1)
			return XMyRouteOfAdministration.IU;
		// The leading space means 'OPH.' at the very start of the text does not match, while
		// 'OPHTHALMIC' is found at any position.
		if (ps_Text.indexOf(" OPH.") > -1 || ps_Text.indexOf("OPHTHALMIC") > -1)
			return XMyRouteOfAdministration.OPTHALTA;
		// 'INTRACERVICAL' maps to the cervical injection route, CERVINJ.
		if (ps_Text.indexOf("INTRACERVICAL") > -1)
			return XMyRouteOfAdministration.CERVINJ;
		// A word starting with "RECT" covers every text holding "RECTAL"; words that only contain
		// RECT later on, such as DIRECT, do not match. All matches map to RECTAL (topical rectal),
		// never to PR.
		if (Pattern.compile("\\bRECT").matcher(ps_Text).find() || ps_Text.indexOf("RECTAL") > -1)
			return XMyRouteOfAdministration.RECTAL;
		// This test runs before the intravenous test. 'I.M.' and 'I.V' differ in their second
		// letter, so a text holding only one of them cannot trigger the other.
		if (ps_Text.indexOf("I.M.") > -1 || ps_Text.indexOf("INTRAMUSCULAR") > -1)
			return XMyRouteOfAdministration.IM;
		// 'I.V' has no closing dot, so 'I.V.', 'I.V ' and 'I.V' at the end of the text all match.
		if (ps_Text.indexOf("I.V")  > -1 || ps_Text.indexOf("INTRAVENOUS") > -1)
			return XMyRouteOfAdministration.IV;
		// ORAL counts only as a separate word, either at index 0 or after a space. Tracing
		// 'INTRAORAL': indexOf('ORAL') is 5, not 0, and ' ORAL' is absent, so it falls through.
		// 'ORAL TABLET' hits at index 0 and returns PO.
		if (ps_Text.indexOf(" OR.") > -1 || ps_Text.indexOf("ORAL") == 0 || ps_Text.indexOf(" ORAL") > -1)
			return XMyRouteOfAdministration.PO;
		// This combined test must come before the two single tests below. 'INH. NAS.' returns
		// NASINHL here, whereas either abbreviation alone would give ORINHL or NASAL.
		if (ps_Text.indexOf("INH.") > -1 && ps_Text.indexOf("NAS.") > -1)
			return XMyRouteOfAdministration.NASINHL;
		if (ps_Text.indexOf("INH.") > -1 || ps_Text.indexOf("INHALATION") > -1)
			return XMyRouteOfAdministration.ORINHL;
		// 'EPI.' maps to IEPIDINJ; the constants labelled epidural, such as EPIDURINJ, are not
		// returned by this method.
		if (ps_Text.indexOf("EPI.") > -1)
			return XMyRouteOfAdministration.IEPIDINJ;
		if (ps_Text.indexOf("NAS.") > -1)
			return XMyRouteOfAdministration.NASAL;
		// ' OT.' needs a leading space, so 'OT.' at position 0 does not match, while 'OTIC' is
		// found anywhere in the text.
		if (ps_Text.indexOf(" OT.") > -1 || ps_Text.indexOf("OTIC") > -1)
			return XMyRouteOfAdministration.OT;
		if (ps_Text.indexOf("UROL.") > -1)
			return XMyRouteOfAdministration.URETHINS;
		if (ps_Text.indexOf("CUT.") > -1)
			return XMyRouteOfAdministration.TOPICAL;
		if (ps_Text.indexOf(" OTIC") > -1)
			return XMyRouteOfAdministration.OT;
		// 'SUSPEN.' returns OPTHALTA, but only when no earlier keyword has matched.
		if (ps_Text.indexOf("SUSPEN.") > -1)
			return XMyRouteOfAdministration.OPTHALTA;
		if (ps_Text.indexOf("INTRALESIONAL") > -1)
			return XMyRouteOfAdministration.ILESINJ;
		if (ps_Text.indexOf("INTRASYNOVIAL") > -1)
			return XMyRouteOfAdministration.ISYNINJ;
		// Any 'IRRIGATION' text that gets this far returns GUIRR. Rectal irrigation such as
		// 'RECTAL IRRIGATION' has already returned RECTAL at the rectal test.
		if (ps_Text.indexOf("IRRIGATION") > -1)
			return XMyRouteOfAdministration.GUIRR;
		if (ps_Text.indexOf("DISINFECTANT") > -1)
			return XMyRouteOfAdministration.TOPICAL;
		// 'INFILTRATION' shares ILESINJ with 'INTRALESIONAL'.
		if (ps_Text.indexOf("INFILTRATION") > -1)
			return XMyRouteOfAdministration.ILESINJ;
		if (ps_Text.indexOf("INTRAPERITONEAL") > -1)
			return XMyRouteOfAdministration.IPERINJ;
		// Only the hyphenated spelling 'INTRA-ARTICULAR' is tested.
		if (ps_Text.indexOf("INTRA-ARTICULAR") > -1)
			return XMyRouteOfAdministration.IARTINJ;

		// Reached when no keyword matched; this gives the same null result as blank input.
		return l_Item;
	}

	/**
	 * This field is an Integer object to match the constructor parameter, and it is fixed once per
	 * constant at declaration.
	 */
	private final Integer id;
	/**
	 * The two labels description() chooses between: French is used for any locale that
	 * LocaleProvider does not report as English.
	 */
	private final String descFr;
	private final String descEn;

	/**
	 * Enum constructors are always private. Each constant's int literal is autoboxed into pi_Id,
	 * and the two label strings are stored as given.
	 */
	private XMyRouteOfAdministration(Integer pi_Id, String ps_DescFr, String ps_DescEn)
	{
		id = pi_Id;
		descFr = ps_DescFr;
		descEn = ps_DescEn;
	}
}
