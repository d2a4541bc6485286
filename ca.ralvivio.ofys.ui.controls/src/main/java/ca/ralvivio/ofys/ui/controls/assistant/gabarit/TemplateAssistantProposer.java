/*
 * Supplies template completion proposals for a typed word. getList first checks a per-word cache
 * whose entries are served for 20 seconds. On a miss it asks the accessor for templates matching
 * the proposal type's value and the word, wraps each one in a TemplateAssistantProposition and
 * caches the list. The four legend colors are shared with the propositions, which pick one by the
 * template's flag.
 */
package ca.ralvivio.ofys.ui.controls.assistant.gabarit;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposer;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposition;
import ca.ralvivio.ofys.ui.controls.assistant.LegendControl;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.RGB;

public class TemplateAssistantProposer extends AssistantProposer<XTemplate>
{
	private final static Logger logger = Logger.getLogger(TemplateAssistantProposer.class.getName());


	/**
	 * Order matters: a template flag from 1 to 4 selects entry flag-1, so flag 1 takes the first
	 * color and flag 4 the last.
	 */
	public static final LegendControl[] LEGENDS = new LegendControl[]{
		new LegendControl(new RGB(237, 176, 71),"Derniers utilisés (moi)"),
		new LegendControl(new RGB(237, 195, 71), "Plus utilisés (moi)"),
		new LegendControl(new RGB(237, 212, 71), "Plus utilisés (clinique)"),
		new LegendControl(new RGB(242, 232, 187),"Plus utilisés (partagés)")
		};

	private TemplateAccessorClient accessor;
	private XCompletionProposalType type;

	/**
	 * Keyed by the exact word typed, and owned by this proposer instance only.
	 */
	private AssistantPropositionCache cache;


	public TemplateAssistantProposer(TemplateAccessorClient accessor, XCompletionProposalType type)
	{
		this.accessor = accessor;
		this.type = type;
		cache = new AssistantPropositionCache();
	}

	@Override
	public List<AssistantProposition<XTemplate>> getList(String word)
	{
		// Null here means either no entry for the word or an entry older than 20 seconds.
		AssistantPropositionListCache aplc = cache.getPropositions(word);
		List<AssistantProposition<XTemplate>> li = null;

		if (aplc != null)
		{
			li = aplc.list;
			System.out.println("Reuse cache!!!");
		}
		// Reached on a miss or an expired entry, so a fresh list is built and looked up.
		if (li == null)
		{
			li = new ArrayList<AssistantProposition<XTemplate>>();
			try
			{
				List<XTemplate> findEformUsed = accessor.findOneListGrouping(type.getValue(),word);

				// A null result is treated as a failure: the warning is logged and the empty list
				// is returned without being cached.
				if (findEformUsed == null)
					throw new Exception("FindTemplate return null list...");
				for (XTemplate t : findEformUsed)
				{
					li.add(new TemplateAssistantProposition(t));
				}
				// Only successful lookups are cached, so after a failure the next call with the
				// same word queries the accessor again.
				cache.setAssistant(word, li);
				return li;
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING,"Unable to get gabarit list.",e);
			}
		}
		// Either the cached list or, after a failed lookup, an empty list; never null.
		return (li);
	}


	@Override
	public LegendControl[] getLegendControl()
	{
		return LEGENDS;
	}


	@Override
	protected int getLegendColumnNumber()
	{
		return 2;
	}


	private class AssistantPropositionListCache
	{
		private long time;
		public List<AssistantProposition<XTemplate>> list;


		public AssistantPropositionListCache(List<AssistantProposition<XTemplate>> list)
		{
			this.list = list;
			this.time = System.currentTimeMillis();
		}


		public long getTime()
		{
			return (time);
		}
	}

	private class AssistantPropositionCache
	{
		/**
		 * Milliseconds; an entry stored at time T is still served when read at T+20000.
		 */
		private static final long EXPIRATION_TIME = 20000;
		private Map<String, AssistantPropositionListCache> cache = new HashMap<String, TemplateAssistantProposer.AssistantPropositionListCache>();


		public AssistantPropositionCache()
		{

		}


		public void setAssistant(String key, List<AssistantProposition<XTemplate>> list)
		{
			cache.put(key, new AssistantPropositionListCache(list));
		}


		public AssistantPropositionListCache getPropositions(String key)
		{
			AssistantPropositionListCache apc = cache.get(key);
			if (apc != null)
			{
				// Expired entries are not removed, only hidden, until setAssistant overwrites the
				// key; stored at 1000 and read at 21001, 21001 > 21000 gives null.
				if (System.currentTimeMillis() > (apc.getTime() + EXPIRATION_TIME))
					return (null);
			}
			return (apc);
		}
	}
}
