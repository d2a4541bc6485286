/*
 * Wraps one template as an assistant proposal: the name comes from the template, the description
 * and inserted text from TemplateHelper, and the background color from the proposer's legend,
 * chosen by the template flag.
 */
package ca.ralvivio.ofys.ui.controls.assistant.gabarit;

import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposition;
import ca.ralvivio.ofys.ui.controls.assistant.gabarit.tools.TemplateHelper;

import org.eclipse.swt.graphics.RGB;

public class TemplateAssistantProposition extends AssistantProposition<XTemplate>
{

	public TemplateAssistantProposition(XTemplate element)
	{
		super(element);
	}

	@Override
	public String getName()
	{
		return element.getName();
	}

	@Override
	public String getDescription()
	{
		return TemplateHelper.getDescriptionString(element);
	}

	@Override
	public RGB getBgColor()
	{
		// A null element, a null flag or a flag outside 1..4 gives no color; flag 3 uses
		// LEGENDS[2].
		if ((element != null) && (element.getFlag() != null) && (element.getFlag() >= 1) && (element.getFlag() <= 4))
		{
			return TemplateAssistantProposer.LEGENDS[element.getFlag() - 1].getColor();
		}
		else
			return null;
	}

	@Override
	public String getText()
	{
		// This can open a dialog or browser for the user, and records the template's use when text
		// results.
		return TemplateHelper.getFinalString(element);
	}


}
