/*
 * Table of XLabelDef rows that shows each definition's name in a single column and hides those
 * whose isDeleted flag is TRUE. fill fetches the definitions for a resource type through
 * CommonAccessorClient, using the application's session. It sorts them with XLabelDef.sortLabels
 * and hands them to the table. If the server cannot be reached, the exception is swallowed and the
 * table keeps its current items.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.ui.controls.form.MyTable2;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class XLabelDefTable
  extends MyTable2<XLabelDef>
{
  public XLabelDefTable(Composite parent)
  {
    this(parent, 2594);
  }
  
  public XLabelDefTable(Composite parent, int style)
  {
    super(parent, style);
    
    setLabelProvider(new ProviderAR<XLabelDef, String[]>()
    {
      public String[] get(XLabelDef e)
      {
        return new String[] { e.getName() };
      }
    });
    setPredicate(new PredicateA<XLabelDef>()
    {
      public boolean evaluate(XLabelDef e)
      {
        // Both null and FALSE count as not deleted, so only an explicit TRUE hides a row.
        return !Boolean.TRUE.equals(e.getIsDeleted());
      }
    });
  }
  
  public void fill(XLabelResType resType)
  {
    try
    {
      List<XLabelDef> labels = CommonAccessorClient.getInstance().findLabelDef(resType, 
        false, 
        Application.get().getGlobalInstances().getSession());
      
      // The sort works in place, so the list returned by findLabelDef must be modifiable.
      Collections.sort(labels, XLabelDef.sortLabels);
      
      setItems(labels);
    }
    catch (CannotConnectToServerException e) {}
  }
  
  /**
   * Only delegates to MyTable2 and returns the checked rows as XLabelDef.
   */
  @Override
  public List<XLabelDef> getCheckedSelection()
  {
    return super.getCheckedSelection();
  }
}
