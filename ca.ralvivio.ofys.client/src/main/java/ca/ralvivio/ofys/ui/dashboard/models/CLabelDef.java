/*
 * Editable client model of a label definition that mirrors XLabelDef both ways: init copies fields
 * in after the base class reads its part, x builds a new XLabelDef after the base class writes its
 * part, and the list helpers map whole lists.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class CLabelDef extends CEditableDataObject {
	private static final long serialVersionUID = 1L;

	public Integer id;
	public String name;
	public XLabelResType type;
	public Boolean isDeleted;
	
	public Set<Integer> fusions;
	
	public CLabelDef(XLabelDef def) {
		init(def);
	}
	
	/**
	 * Runs the base init on def before copying the label's own fields; convertc reuses it to
	 * refill an existing instance.
	 */
	public void 
	init(XLabelDef def) {
		super.init(def);
		
		this.id = def.getId();
		this.name = def.getName();
		this.type =  def.getType();
		this.isDeleted = def.getIsDeleted();
		this.fusions = def.getFusions();
	}

	public static CLabelDef 
	c(XLabelDef x) {
		return ((x == null) ? null : new CLabelDef(x));
	}
	
	public static List<CLabelDef> 
	XLablelToCList(List<XLabelDef> list) {
		// A null list gives null, and null elements are skipped, so the result can be shorter than
		// the input.
		if(list == null) return null;
		
		List<CLabelDef> res = new ArrayList<CLabelDef>();
		for (XLabelDef i : list)
			if (i != null)
				res.add(new CLabelDef(i));
		return res;
	}
	
	public static List<XLabelDef> 
	CLablelToXList(List<CLabelDef> list) {
		// A null list gives null, and null elements are skipped, so the result can be shorter than
		// the input.
		if(list == null) return null;
		
		List<XLabelDef> res = new ArrayList<XLabelDef>();
		for (CLabelDef i : list)
			if (i != null)
				res.add(i.x());
		return res;
	}
	
	public XLabelDef 
	x() {
		XLabelDef res = new XLabelDef();
		super.x(res);
		
		res.setId(this.id);
		res.setName(this.name);
		res.setType(this.type);
		res.setIsDeleted(this.isDeleted);
		
		res.setFusions(this.fusions);
		
		return res;
	}

	@Override
	public <T> CEditableDataObject 
	convertc(T type) {
		// The cast throws ClassCastException when type is not an XLabelDef.
		XLabelDef x = XLabelDef.class.cast(type);
		this.init(x);
		return this;
	}

	@Override
	public  XLabelDef 
	convertx() {
		return this.x();
	}

}
