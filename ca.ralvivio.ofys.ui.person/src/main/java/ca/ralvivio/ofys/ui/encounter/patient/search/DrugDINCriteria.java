/*
 * Supplies the drug DIN search criterion, whose value is a mutable pair holding a DIN set and an
 * optional alias. createValueControl shows that pair on a bordered label, and clicking the label
 * opens a DIN search popup. The popup's modelModified hook writes the alias back into the pair and
 * relabels. toCriteria sends the DIN numbers to the server under IN, the only operator offered,
 * while valueToXml and xmlToValue save the pair to a string map and rebuild it.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.MutablePair;
import ca.ralvivio.util1.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DrugDINCriteria extends AbstractCriteria {
  public DrugDINCriteria() {
    super(CID.DRUG_DIN);
  }

  @Override
  public String getOperatorPrefix() {
    return null;
  }

  @Override
  public List<? extends ICriteriaOperator> getOperators() {
    List<CriteriaOperator> operators = Arrays.asList(CriteriaOperator.IN);
    return operators;
  }

  @Override
  public ICriteriaOperator getDefaultOperator() {
    return CriteriaOperator.IN;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object createValueControl(Composite parent, final ICriteriaOperator operator, Object valueReference) {
    // valueReference must be null or a MutablePair of a DIN set and an alias, or the cast fails.
    // Null fields are filled in so the label and popup never see null, and this same pair is what
    // the method returns.
    final MutablePair<Set<DIN>, String> value = (MutablePair<Set<DIN>, String>) (valueReference == null ? new MutablePair<>() : valueReference);
    value.first = (value.first == null ? new LinkedHashSet<>() : value.first);
    value.second = (value.second == null ? "" : value.second);

    final Label label = new Label(parent, SWT.LEFT | SWT.BORDER);
    label.setText(computeLabel(value.getFirst(), value.getSecond()));

    // The popup receives the pair's own set instance. When the popup reports a change, the pair's
    // alias is refreshed from the popup and the label text is recomputed.
    final DINSearchPopupFeature feature = new DINSearchPopupFeature(label, value.getFirst(), value.getSecond()) {
      @Override
      protected void modelModified() {
        value.second = getAlias();
        label.setText(computeLabel(value.getFirst(), value.getSecond()));
      }
    };
    label.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDown(MouseEvent e) {
        feature.openPopupWindow();
      }
    
    });
    
    return value;
  }

  /**
   * A non-blank alias wins. Otherwise the commercial names are joined through JoinList with a
   * comma separator, so names A and B with alias "" give A,B, and an empty set gives the click
   * prompt.
   */
  protected String computeLabel(Set<DIN> list, String alias) {
    if (StringUtils.isNotBlank(alias)) {
      return alias;
    }
    JoinList joinList = new JoinList(",", list.size());

    for (DIN e : list) {
      joinList.add(e.commercialName);
    }

    if (joinList.size() == 0) {
      return "Cliquez ici pour ouvrir le dialogue de sélection";
    } else {
      return joinList.toString();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference) {
    // Unlike valueToXml, this assumes the DIN set is non-null. The operator argument is ignored
    // and IN is always sent.
    IPair<Set<DIN>, String> value = (IPair<Set<DIN>, String>) valueReference;

    ServerCriteria c = new ServerCriteria();
    c.id = this.cid;
    c.operator = Operator.IN;

    // Only the numeric DIN of each entry is sent, and entries sharing a number collapse into one.
    HashSet<Integer> dins = new HashSet<>(value.getFirst().size());
    for (DIN din : value.getFirst()) {
      dins.add(din.din);
    }

    c.value = dins;
    return c;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
    IPair<Set<DIN>, String> value = (IPair<Set<DIN>, String>) valueReference;
    Map<String, String> map = new HashMap<>();

    JoinList joinList = new JoinList(",");

    if (value.getFirst() != null) {
      for (DIN din : value.getFirst()) {
        // Each DIN is encoded as number;generic name;commercial name, and the entries are joined
        // with commas. A null set adds no entries.
        joinList.add(new JoinList(";", din.din, din.genericName, din.commercialName).toString());
      }
    }
    map.put("dins", joinList.toString());
    map.put("alias", value.getSecond());

    return map;
  }

  @Override
  public Object xmlToValue(Map<String, String> map) {
    MutablePair<Set<DIN>, String> value = new MutablePair<>();
    value.first = new LinkedHashSet<>();

    // remove, not get, so the alias entry is taken out of the caller's map. A missing key leaves
    // the alias null.
    value.second = map.remove("alias");

    String sdins = map.get("dins");
    if (StringUtils.isNotBlank(sdins)) {
      // Splits only on a comma followed by an optionally negative number and then ';', ',' or the
      // end, so commas inside names survive. For example, "12;a;b,c,34;d;e" gives "12;a;b,c" and
      // "34;d;e", and the first yields DIN 12, generic a, commercial "b,c".
      for (String sdin : sdins.split(",(?=-?\\d+(?:[;,]|$))")) {
        DIN din = new DIN();
        String[] split = StringUtils.splitNonDescructive(sdin, ';');
        if (split.length > 0) {
          din.din = Integer.parseInt(split[0]);
          if (split.length > 1) {
            din.genericName = split[1];
            if (split.length > 2) {
              din.commercialName = split[2];
            }
          }
          value.first.add(din);
        }
      }
    }

    return value;
  }

}
