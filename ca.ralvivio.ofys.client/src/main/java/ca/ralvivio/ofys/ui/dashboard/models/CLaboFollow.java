/*
 * Holds one lab follow-up entry parsed from a separator-delimited string, with numeric ids and two
 * codes. The id drives equality and hashing, and -1 stands for no id.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.util.Collections;
import java.util.List;

public class CLaboFollow implements Comparable<CLaboFollow>{
	private static final long serialVersionUID = 1L;
	public int id, idPf, idPt, idLt;
	public String idLtc;
	public int idLc;
	public String idLcc;
	
	public CLaboFollow(){}
	
	/**
	 * Each string needs at least six fields; a trailing empty seventh field is dropped by
	 * String.split and becomes "". Because compareTo returns 0 and the sort is stable, input order
	 * is kept.
	 */
	public static void getListFromArrayString(List<CLaboFollow> lst, String[] laboFilter){
		if (laboFilter!=null){
			for (String pp : laboFilter) {
				String[] p = pp.split("(\u0131)"); 
				lst.add(new CLaboFollow(p[0],p[1],p[2],p[3],p[4],p[5],p.length==6?"" : p[6]));
			}
			Collections.sort(lst);
		}
	}
	public CLaboFollow(String id, String idPf, String idPt, String idLt, String idLtc, String idLc, String idLcc) {
		super();
		this.id = Integer.parseInt(id);
		this.idPf = Integer.parseInt(idPf);
		this.idPt = Integer.parseInt(idPt);
		this.idLt = Integer.parseInt(idLt);
		this.idLtc = idLtc;
		this.idLc = Integer.parseInt(idLc);
		this.idLcc = idLcc;		
	}
	public Integer getId() {return id==-1 ? null : new Integer(id);}
	public void setId(Integer id) {this.id = id==null? -1 : id;	}

	@Override
	public boolean equals(Object obj){
		boolean equals = false;
		if(this == obj) equals = true;
		else if(obj instanceof CLaboFollow) {equals = this.hashCode() == obj.hashCode();}
		return equals;
	}

	@Override
	public int hashCode(){
		int hashCode = 0;
		if(getId() != null) hashCode = ("XPatientLaboFilter" + getId()).hashCode();
		else hashCode = super.hashCode();
		return hashCode;
	}

	@Override
	public CLaboFollow clone() {
		CLaboFollow c = new CLaboFollow();
		c.id = this.id;
		c.idPf = this.idPf;
		c.idPt = this.idPt;
		c.idLt = this.idLt;
		c.idLtc = this.idLtc;
		c.idLc = this.idLc;
		c.idLcc = this.idLcc;
		return c;
	}

	@Override
	public int compareTo(CLaboFollow o) {
		return 0;
	}

}
