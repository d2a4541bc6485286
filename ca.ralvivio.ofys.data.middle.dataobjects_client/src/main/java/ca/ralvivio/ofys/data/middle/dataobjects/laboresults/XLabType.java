/*
 * Describes a lab test type with an id, code, name, unit and interval, and presents itself through
 * ICode as a code of classification LAB_TYPE. Static blocks run once, in textual order, when the
 * class loads. They fill sixteen public sets of lab codes and register each set under a key
 * starting with ~~, both in setLabTypesId and in mapTypeCodes. The map holds the very set objects,
 * so mapTypeCodes.get("~~ZK") is setKalCode, and a change made through either is seen through
 * both. Equality and hashing go by id, and getDescription builds text from interval and unit.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class XLabType
	implements IDataObject, ICode
{
	/**
	 * These two collections are declared before the first static block because each block adds to
	 * them. Declared below it, those uses would be illegal forward references.
	 */
	public static final Set<String> setLabTypesId = new HashSet<String>();
	public static final Map<String, Set<String>> mapTypeCodes = new HashMap<String, Set<String>>();
	
	/**
	 * Matching in a HashSet is case sensitive, which is why both CREAT and creat are listed.
	 */
	public static final Set<String> setCreatCode = new HashSet<String>();
	static {
		setCreatCode.add("ZCREA");
		setCreatCode.add("CREAT");
		setCreatCode.add("creat");
		setCreatCode.add("CREA");
		setCreatCode.add("CREAI");
		setCreatCode.add("CREA1");
		setCreatCode.add("12405");
		setCreatCode.add("1240H");
		setCreatCode.add("CREAS");
		setCreatCode.add("ZCRE1");
		
		// The key is added to setLabTypesId and paired with this same set in mapTypeCodes. Each
		// later block repeats the pattern with its own key and set.
		setLabTypesId.add("~~ZCREA");
		mapTypeCodes.put("~~ZCREA", setCreatCode);
	}
	
	public static final Set<String> setRniCode = new HashSet<String>();
	static {
		setRniCode.add("YTQ");
		setRniCode.add("inr");
		setRniCode.add("INR");
		setRniCode.add("119A");
		setRniCode.add("WINR");
		setRniCode.add("WINX");
		
		setLabTypesId.add("~~WINR");
		mapTypeCodes.put("~~WINR", setRniCode);
	}

	public static final Set<String> setHbCode = new HashSet<String>();
	static {
		setHbCode.add("WHB");
		setHbCode.add("HB");
		setHbCode.add("YHB");
		setHbCode.add("HB2");
		setHbCode.add("ZWHBZ");
		// Adding WHB again leaves the set unchanged, so setHbCode holds eight distinct codes.
		setHbCode.add("WHB");
		setHbCode.add("ZHBAO");
		setHbCode.add("ZHB");
		setHbCode.add("HBA");
		
		setLabTypesId.add("~~ZHB");
		mapTypeCodes.put("~~ZHB", setHbCode);
	}

	public static final Set<String> setGlycCode = new HashSet<String>();
	static {
		setGlycCode.add("GLU");
		setGlycCode.add("GLUN");
		setGlycCode.add("GLUAJ");
		setGlycCode.add("ZGLU");
		setGlycCode.add("ZGLUA");
		setGlycCode.add("GU0");
		setGlycCode.add("GLU30");
		setGlycCode.add("GLUAM");
		setGlycCode.add("GL50H");
		setGlycCode.add("12444");
		setGlycCode.add("GLUJ");
		setGlycCode.add("GLUGR");
		setGlycCode.add("GLU0");
		setGlycCode.add("GLUI");
		
		
		setLabTypesId.add("~~ZGLU");
		mapTypeCodes.put("~~ZGLU", setGlycCode);
	}

	public static final Set<String> setNatCode = new HashSet<String>();
	static {
		setNatCode.add("NA");
		setNatCode.add("NAARC");
		setNatCode.add("NAVC");
		setNatCode.add("ZNA");
		setNatCode.add("12558");
		setNatCode.add("NAM");
		setNatCode.add("NAI");
		
		setLabTypesId.add("~~ZNA");
		mapTypeCodes.put("~~ZNA", setNatCode);
	}

	public static final Set<String> setKalCode = new HashSet<String>();
	static {
		setKalCode.add("K");
		setKalCode.add("ZK");
		setKalCode.add("12533");
		setKalCode.add("KM");
		setKalCode.add("KARC");
		setKalCode.add("KVC");
		setKalCode.add("KI");
		
		setLabTypesId.add("~~ZK");
		mapTypeCodes.put("~~ZK", setKalCode);
	}
		
	public static final Set<String> setSedCode = new HashSet<String>();
	static {
		setSedCode.add("21265");
		setSedCode.add("YSEDI");
		setSedCode.add("SEDIM");
		setSedCode.add("SEDI");
		
		setLabTypesId.add("~~YSEDI");
		mapTypeCodes.put("~~YSEDI", setSedCode);
	}

	public static final Set<String> setCalIonCode = new HashSet<String>();
	static {
		setCalIonCode.add("CA+GV");
		setCalIonCode.add("ZCAI3");
		setCalIonCode.add("ZCAIS");
		setCalIonCode.add("CAIV");
		setCalIonCode.add("CAIM");
		setCalIonCode.add("CAIC3");
		setCalIonCode.add("ZCAI");
		setCalIonCode.add("CAIC");
		setCalIonCode.add("ZCA3");
		
		setLabTypesId.add("~~ZCAI");
		mapTypeCodes.put("~~ZCAI", setCalIonCode);
	}

	public static final Set<String> setCalTolCode = new HashSet<String>();
	static {
		setCalTolCode.add("ZPTCA");
		setCalTolCode.add("ZCA");
		setCalTolCode.add("12377");
		setCalTolCode.add("CA");
		setCalTolCode.add("CAT");
		
		setLabTypesId.add("~~ZCA");
		mapTypeCodes.put("~~ZCA", setCalTolCode);
	}

	public static final Set<String> setUreeCode = new HashSet<String>();
	static {
		setUreeCode.add("ZURPO");
		setUreeCode.add("ZUREE");
		setUreeCode.add("UREE");
		setUreeCode.add("12582");
		setUreeCode.add("UREEM");
		setUreeCode.add("ZZURE");
		setUreeCode.add("ZURE1");
		
		setLabTypesId.add("~~ZUREE");
		mapTypeCodes.put("~~ZUREE", setUreeCode);
	}

	public static final Set<String> setCholTCode = new HashSet<String>();
	static {
		setCholTCode.add("CHOLT");
		setCholTCode.add("CHOL");
		setCholTCode.add("R-5001-2");
		setCholTCode.add("ZCHOL");
		// CHOLT and ZCHOL were already added above, so these repeats change nothing and the set
		// ends with seven codes.
		setCholTCode.add("CHOLT");
		setCholTCode.add("ZCHOL");
		setCholTCode.add("CHOI");
		setCholTCode.add("CHO");
		setCholTCode.add("CHOLI");
		
		setLabTypesId.add("~~ZCHOL");
		mapTypeCodes.put("~~ZCHOL", setCholTCode);
	}

	public static final Set<String> setHdlCode = new HashSet<String>();
	static {
		setHdlCode.add("HDLC");
		setHdlCode.add("12389");
		setHdlCode.add("HDL");
		setHdlCode.add("R-5001-4");
		setHdlCode.add("14646-4");
		setHdlCode.add("HDLI");
		
		// A key is its own string, not derived from the codes: stripping ~~ from ~~ZHDL gives
		// ZHDL, which this set does not contain, and ~~ZLDL likewise has no ZLDL in its set.
		// Aliases must therefore be read through mapTypeCodes.
		setLabTypesId.add("~~ZHDL");
		mapTypeCodes.put("~~ZHDL", setHdlCode);
	}

	public static final Set<String> setLdlCode = new HashSet<String>();
	static {
		setLdlCode.add("B_1364");
		setLdlCode.add("CLDL");
		setLdlCode.add("DLDL");
		setLdlCode.add("LDLC");
		setLdlCode.add("LDL1");
		setLdlCode.add("LDL11");
		setLdlCode.add("LDL2");
		setLdlCode.add("R-5001-12");
		setLdlCode.add("LDL");
		setLdlCode.add("YLDLC");
		setLdlCode.add("ZLDLC");
		
		setLabTypesId.add("~~ZLDL");
		mapTypeCodes.put("~~ZLDL", setLdlCode);
	}

	public static final Set<String> setTshCode = new HashSet<String>();
	static {
		setTshCode.add("TSH");
		setTshCode.add("B_1483");
	
		setLabTypesId.add("~~TSH");
		mapTypeCodes.put("~~TSH", setTshCode);
	}
	
	public static final Set<String> setMagCode = new HashSet<String>();
	static {
		setMagCode.add("MG");
	
		setLabTypesId.add("~~MG");
		mapTypeCodes.put("~~MG", setMagCode);
	}
	
	public static final Set<String> setFerritineCode = new HashSet<String>();
	static {
		setFerritineCode.add("FERRI");
		setFerritineCode.add("FERR");
		setFerritineCode.add("ZFERR");
		setFerritineCode.add("12014");
		setFerritineCode.add("FERR2");
		
		setLabTypesId.add("~~ZFERR");
		mapTypeCodes.put("~~ZFERR", setFerritineCode);
	}

	
	private static final long serialVersionUID = 1L;

	public Integer id;
	public String code;
	public String name;
	public String unit;
	public String interval;

	@Override
	@Deprecated
	public void initialize()
	{
	
	}

	@Override
	public Integer getId()
	{
		return this.id;
	}

	@Override
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	@Override
	public XLabType clone() {
		try {
			// super.clone copies all five fields. They hold String and Integer values, which
			// cannot be changed, so the copies share them without a deeper copy.
			return (XLabType) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Id 7 gives 31 * 1 + 7 = 38. Without an id, the identity hash is used, so an object's
		// hash changes once setId gives it an id.
		result = prime * result + ((this.id == null) ? super.hashCode() : this.id.intValue());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XLabType other = (XLabType) obj;
		// Objects.equals compares the ids without throwing when one of them is null.
		if (!Objects.equals(this.id, other.id))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		// The text starts with XLaboResultsType rather than the class name.
		return "XLaboResultsType [id=" + this.id + ", code=" + this.code + ", name=" + this.name + ", unit=" + this.unit
				+ ", interval=" + this.interval + "]";
	}

	@Override
	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	public String getUnit() {
		return this.unit;
	}

	public String getInterval() {
		return this.interval;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	@Override
	public XCodeClassification getClassification()
	{
		return XCodeClassification.LAB_TYPE;
	}

	@Override
	public String getDescription()
	{
		// Each non-blank part gets its own prefix, and the parts are joined with a comma and a
		// space. With interval 3-5 and unit mg/L, the parts are "interval: 3-5" and then "unit:
		// mg/L". With only the unit set, only the unit part is added.
		JoinList list = new JoinList(", ");
		if (StringUtils.isNotBlank(this.interval)) {
			list.add("interval: " + this.interval);
		}
		if (StringUtils.isNotBlank(this.unit)) {
			list.add("unit: " + this.unit);
		}
		return list.toString();
	}


}
