/*
 * Groups optional search filters for resources, where a null field means the filter is not set.
 * toString lists only the filters that are set, each as name=value followed by a space, and wraps
 * them in XRessourceCriteria=[...].
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

public final class XRessourceCriteria implements Serializable{
	private static final long serialVersionUID = 1L;
	public Set<Integer> idsOfFavorites;
	public Integer id;
    public Integer date;
	public String name;
    public String code;
	public EnumSet<XResponsablePmt> responsablePmt;
	public EnumSet<XServiceType> serviceType;
	public Integer idProfessionnalAnchor;
	
	public Boolean activeDefData;
	public Boolean activeRess;
	
    @Override
    public String toString(){
    	StringBuilder sb = new StringBuilder();
    	if (name!=null){
    		sb.append("name="+name+" ");
    	}
    	if (id!=null){
            sb.append("id="+id+" ");
        }
    	if (idsOfFavorites!=null){
            sb.append("idsOfFavorites="+idsOfFavorites+" ");
        }
    	if (date!=null){
            sb.append("date="+date+" ");
        }
        if (code!=null){
            sb.append("code="+code+" ");
        }
    	if (responsablePmt!=null){
            sb.append("responsablePmt="+responsablePmt+" ");
        }
    	if (serviceType!=null){
            sb.append("serviceType="+serviceType+" ");
        }
        if (idProfessionnalAnchor!=null){
            sb.append("idProf="+idProfessionnalAnchor+" ");
        }
        // activeDefData is printed only when it is TRUE; FALSE and null are both left out.
        if (Boolean.TRUE.equals(activeDefData)){
            sb.append("activeDefData=true");
        }
    	// With no filter set, the result is an empty string. With name "abc" and id 3, it is
    	// "XRessourceCriteria=[name=abc id=3 ]".
    	if (sb.length()>0){
    		sb.insert(0, "XRessourceCriteria=[");
    		sb.append("]");
    	}
		return sb.toString();
    	
    }
}
