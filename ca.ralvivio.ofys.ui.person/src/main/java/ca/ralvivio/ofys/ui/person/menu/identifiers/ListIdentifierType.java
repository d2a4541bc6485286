/*
 * Tree node that lists the identifier types fetched asynchronously from
 * CompletionComboAccessorClient. The first getChildren starts findTypes and shows placeholder
 * entries. Both the response and any failure end in fillChildren, which sorts by name, builds one
 * child per type and refreshes the tree. Because the constructor registers this node as a
 * listener, shouldRefresh can later trigger a fresh fetch on the UI thread. Users holding
 * EDIT_IDENTIFIER_TYPE also get a new-type entry at the top.
 */
package ca.ralvivio.ofys.ui.person.menu.identifiers;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListIdentifierType implements ITreeElements, CompletionComboAccessorClient.CompletionComboListener
{
	private ITreeElements parent;
	/**
	 * Null until the first fillChildren. Once it is set, getChildren returns it without fetching
	 * again, and only shouldRefresh starts another load.
	 */
	private ITreeElements[] children;

	/**
	 * A null parent is rejected at once because hashCode, and so equals, dereference it.
	 */
	public ListIdentifierType(ITreeElements parent)
	{
		if (parent == null)
		{
			throw new NullPointerException("parent");
		}
		this.parent = parent;
		CompletionComboAccessorClient.addListener(XBaseIdentifierType.type, this);
	}

	public Object[] getChildren()
	{
		// Until the first response, placeholders are returned. fillChildren later sets children
		// and refreshes the tree; a list already cached answers at once, inside findTypes, and is
		// returned then.
		if (children == null)
		{
			findTypes();
			if (children != null)
			{
				return children;
			}
			// The placeholder list includes the new-type entry under the same right check that
			// fillChildren uses, so that entry stays present across the swap.
			if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_IDENTIFIER_TYPE))
			{
				return new ITreeElements[] { new NewIdentifierTypeElement(this), new LoadingElement(this) };
			}
			else
			{
				return new ITreeElements[] { new LoadingElement(this) };
			}
		}
		return children;
	}

	/**
	 * A failed request, reported through the callback's exception handler, and a synchronous
	 * throw, caught below, both call fillChildren with null. Either way the placeholders are
	 * replaced by an empty list that holds at most the new-type entry.
	 */
	private void findTypes()
	{
		JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance())
		{
			@SuppressWarnings("unchecked")
			public void responseReceived(ReturnObject response)
			{
				fillChildren((List<XIdentifierType>) response.getObj());
			}
			public void exception(Exception exc)
			{
				super.exception(exc);
				fillChildren(null);
			}
		};
		try
		{
			CompletionComboAccessorClient.getInstance().findAllAsync(
					Application.get().getGlobalInstances().getSession(), callback, XBaseIdentifierType.type);
		}
		catch (Exception e)
		{
			MessageUtil.show(e);
			if (callback != null)
			{
				if (!callback.killed())
				{
					callback.kill();
				}
			}
			fillChildren(null);
		}
	}

	/**
	 * Null becomes an empty list so a failed load still produces a node array. The response list
	 * is sorted in place: null types first, then types with null names, then the rest by
	 * StringUtils.compareAscii. Names are compared by reference first, so the same name object, or
	 * two nulls, counts as equal. For example, names "b", null, "a" sort to null, "a", "b".
	 */
	private void fillChildren(List<XIdentifierType> list)
	{
		list = (list == null) ? new ArrayList<XIdentifierType>(0) : list;
		Collections.sort(list, new Comparator<XIdentifierType>()
		{
			public int compare(XIdentifierType o1, XIdentifierType o2)
			{
				if (o1 == o2)
				{
					return 0;
				}
				else
					if (o1 == null)
					{
						return -1;
					}
					else
						if (o2 == null)
						{
							return 1;
						}
						else
							if (o1.getName() == o2.getName())
							{
								return 0;
							}
							else
								if (o1.getName() == null)
								{
									return -1;
								}
								else
									if (o2.getName() == null)
									{
										return 1;
									}
							return StringUtils.compareAscii(o1.getName(), o2.getName());
			}
		});
		List<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
		if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_IDENTIFIER_TYPE))
		{
			listChild.add(new NewIdentifierTypeElement(this));
		}
		for (XIdentifierType type : list)
		{
			listChild.add(new IdentifierTypeElements(this, type));
		}
		// children is set before refreshTree, so from then on getChildren returns this array
		// instead of starting another fetch.
		children = listChild.toArray(new ITreeElements[listChild.size()]);
		DossierPlugin.getDefault().refreshTree(this);
	}

	public Object getParent()
	{
		return parent;
	}

	public boolean hasChildren()
	{
		return true;
	}

	public String getText()
	{
		return Messages.getString("TYPES_DIDENTIFICATEURS");
	}
	public String getTooltipText() {
		return getText();
	}

	public Image getImage()
	{
		return ResourceGetter.getImage("images/identifier.gif");
	}

	public String getEditorClass()
	{
		return null;
	}

	public IEditorInput getEditorInput()
	{
		return null;
	}

	public XImageDecorator getDecorators()
	{
		return XImageDecorator.NULL_DECORATORS;
	}

	public void doKeyListener(Control parent, KeyEvent evt)
	{
		//nothing
	}

	public void showContextMenu(Control parent)
	{
		//nothing
	}

	/**
	 * Equality rests only on hashCode, which mixes the parent's hash code with the class name. Two
	 * instances under parents with equal hash codes therefore compare equal.
	 */
	public boolean equals(Object toCompare)
	{
		boolean ret = false;
		if ((toCompare instanceof ListIdentifierType) && (toCompare.hashCode() == this.hashCode()))
		{
			ret = true;
		}
		return ret;
	}

	public int hashCode()
	{
		return new String(parent.hashCode() + " " + this.getClass().getName()).hashCode();
	}

	/**
	 * The item argument is ignored and the whole list is fetched again. children keeps the old
	 * array until fillChildren replaces it, so the tree keeps showing the old entries meanwhile.
	 * asyncExec defers both steps to the display thread.
	 */
	public void shouldRefresh(ICompletionComboItem item)
	{
		PersonUiPlugin.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				findTypes();
				DossierPlugin.getDefault().refreshTree(ListIdentifierType.this);
			}
		});
	}

	public int getChildrenNumberForPastille()
	{
		return 0;
	}
}
