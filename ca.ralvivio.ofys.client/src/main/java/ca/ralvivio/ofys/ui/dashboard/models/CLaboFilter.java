/*
 * Holds one lab filter parsed from a separator-delimited string: numeric ids, two codes, a
 * lower-than and a greater-than threshold, and an optional day count. Equality and hashing go
 * through the id, and -1 stands for no id.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.util.Collections;
import java.util.List;

public class CLaboFilter implements Comparable<CLaboFilter>{
	private static final long serialVersionUID = 1L;
	public int id, idPf, idPt, idLs, idLt;
	public String idLtc;
	public int idLc;
	public String idLcc;
	public float ltV, gtV; 	// plus petit que et plus grand que
	public int gtLd;		// date du plus grand que (plus grand que la date)
	
	public CLaboFilter(){}
	
	/**
	 * Each string needs at least ten fields. String.split drops a trailing empty field, so length
	 * 10 means the last field is empty and gtLd stays 0. A non-numeric id or threshold throws,
	 * leaving the rows parsed before it in lst.
	 */
	public static void getListFromArrayString(List<CLaboFilter> lst, String[] laboFilter){
		if (laboFilter!=null){
			for (String pp : laboFilter) {
				String[] p = pp.split("(\u0131)"); // <id><SEP><idPf><SEP><idPt><SEP><idLs><SEP><idLt><SEP><idLtc><SEP><idLc><SEP><idLcc><SEP>
				lst.add(new CLaboFilter(p[0],p[1],p[2],p[3],p[4],p[5],p[6],p[7],p[8],p[9], p.length==10?"" : p[10]));
			}
			// compareTo always returns 0, and Collections.sort is stable, so the list keeps its
			// input order.
			Collections.sort(lst);
		}
	}
	public CLaboFilter(String id, String idPf, String idPt, String idLs, String idLt, String idLtc, String idLc, String idLcc, 
			String ltV, String gtV, String dtD1970) {
		super();
		this.id = Integer.parseInt(id);
		this.idPf = Integer.parseInt(idPf);
		this.idPt = Integer.parseInt(idPt);
		this.idLs = Integer.parseInt(idLs);
		this.idLt = Integer.parseInt(idLt);
		this.idLtc = idLtc;
		this.idLc = Integer.parseInt(idLc);
		this.idLcc = idLcc;
		this.ltV = Float.parseFloat(ltV);
		this.gtV = Float.parseFloat(gtV);
		if (!dtD1970.isEmpty()) this.gtLd = Integer.parseInt(dtD1970);
	}
	/**
	 * An id of -1 is reported as null, and setId(null) stores -1.
	 */
	public Integer getId() {return id==-1 ? null : new Integer(id);}
	public void setId(Integer id) {this.id = id==null? -1 : id;	}

	@Override
	public boolean equals(Object obj){
		boolean equals = false;
		if(this == obj) equals = true;
		else if(obj instanceof CLaboFilter) {equals = this.hashCode() == obj.hashCode();}
		return equals;
	}

	@Override
	public int hashCode(){
		int hashCode = 0;
		if(getId() != null) hashCode = ("CLaboFilter" + getId()).hashCode();
		else hashCode = super.hashCode();
		return hashCode;
	}

	@Override
	public CLaboFilter clone() {
		CLaboFilter c = new CLaboFilter();
		c.id = this.id;
		c.idPf = this.idPf;
		c.idPt = this.idPt;
		c.idLs = this.idLs;
		c.idLt = this.idLt;
		c.idLtc = this.idLtc;
		c.idLc = this.idLc;
		c.idLcc = this.idLcc;
		c.ltV = this.ltV;
		c.gtV = this.gtV;
		c.gtLd = this.gtLd;
		return c;
	}
	@Override
	public int compareTo(CLaboFilter o) {
		return 0;
	}

}
