/*
 * Client copy of an XTemplate. When built, it also splits the template text into DField sections
 * with TemplateDefinitionParser. templateToC converts a whole list, and toX writes the stored
 * fields back to a new XTemplate.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;

import java.util.ArrayList;
import java.util.List;

public class CTemplate {

	public Integer id;
	public String name;
	public String text;
	public Integer type;
	public Integer userId;
	public Boolean isHtml;
	public Boolean isClientPrivate;
	public Boolean isActif;
	public XCompletionProposalType type2;
	public Integer flag;
	public List<DField> sections;

	public static List<CTemplate> templateToC(final List<XTemplate> ts){
		final List<CTemplate> res = new ArrayList<>();
		if(ts != null)
			for(int i = 0; i < ts.size(); i++)
				res.add(new CTemplate(ts.get(i)));

		// Returns null, not an empty list, when ts is null or holds no element.
		return res.isEmpty() ? null : res;
	}

	public CTemplate(final XTemplate t){
		this.id = t.getId();
		this.name = t.getName();
		this.text = t.getText();
		this.type = t.getType();
		this.userId = t.getUserId();
		this.isHtml = t.getIsHtml();
		this.isClientPrivate = t.getIsClientPrivate();
		this.isActif = t.getIsActif();
		this.type2 = t.getType2();
		this.flag = t.getFlag();
		// Parsed once here; later changes to text do not refresh sections.
		this.sections = new TemplateDefinitionParser().parse(this.text);
	}

	/**
	 * type2 and sections are not set on the result; sections come only from text, which is
	 * written.
	 */
	public XTemplate toX(){
		final XTemplate x = new XTemplate();
		x.setId(this.id);
		x.setName(this.name);
		x.setText(this.text);
		x.setType(this.type);
		x.setUserId(this.userId);
		x.setIsHtml(this.isHtml);
		x.setIsClientPrivate(this.isClientPrivate);
		x.setIsActif(this.isActif);
		x.setFlag(this.flag);
		return x;
	}

}
