package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.SearchElementGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement.ISearchElement;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Composant SWT/JFACE utilitisant une combobox pour sélectionner un ensemble d'éléments.
 */
public class ComboSelectedList extends Composite
{

    private MyCombo<ISearchElement> combo;
    private List<ISearchElement>    elements = new ArrayList<ISearchElement>();
    private String                  name;
    private MyLabel                 label;

    /**
     * Constructeur de la classe.
     * 
     * @param parent Parent du composant.
     * @param toolkit Toolkit pour les composants SWT
     * @param name Le nom de la combobox.
     */
    public ComboSelectedList(Composite parent, FormToolkit toolkit, String name)
    {
        super(parent, SWT.NONE);

        this.name = name;

        // Without a toolkit one is created from the parent.
        if (toolkit == null)
        {
            toolkit = UI.createToolKit(parent);
        }

        //
        // Composite
        FormLayout layout = new FormLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.spacing = 4;
        this.setLayout(layout);
        toolkit.adapt(this);

        //
        // Charger le reste
        createPart(this, toolkit);
    }

    /**
     * Créer les composants de base.
     * 
     * @param parent
     * @param formToolkit
     */
    private void createPart(Composite parent, FormToolkit formToolkit)
    {
        System.out.println("NAME :: " + name);
        this.label = new MyLabel(parent, name, SWT.NONE, formToolkit);

        this.combo = new MyCombo<ISearchElement>(parent, SWT.NONE, formToolkit);

        //
        // Composite
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        this.label.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(label.getControl(), 3);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        this.combo.setLayoutData(data);

        //
        // Ajouter les items
        this.combo.setLabelProvider(new ProviderAR<ISearchElement, String>()
        {
            public String get(ISearchElement object)
            {
                return object.getSearchName();
            }
        });

        //
        // listener
        this.combo.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                System.out.println("selection event");
                ISearchElement ise = combo.getSelection();
                if (ise != null)
                {
                    // Picking an item in the combo removes it from the selected set.
                    removeSearchElement(ise);
                }
            }
        });
    }

    /**
     * Enleve un élément de la sélection.
     * 
     * @param ise Élément à enlevé de la liste.
     */
    private void removeSearchElement(ISearchElement ise)
    {
        // List.remove drops only the first equal element. addSearchElement allows duplicates, so a
        // repeated element needs one selection per copy.
        this.elements.remove(ise);
        combo.removeAll();
        combo.setItems(this.elements);
        setLabelText();
    }

    /**
     * Ajouter un élément de recherche à la liste.
     * 
     * @param ise
     */
    public void addSearchElement(ISearchElement ise)
    {
        this.elements.add(ise);
        combo.removeAll();
        combo.setItems(this.elements);
        setLabelText();
    }

    /**
     * Modifier le label pour la combo.
     */
    private void setLabelText()
    {
        // The label shows the count when the list is not empty: "Codes" with 3 elements becomes
        // "Codes (3)".
        this.label.setText(("") + (name + ((elements.size() > 0) ? (" (" + elements.size() + ")") : "")));
        // The parent is laid out again because the label text, and so its width, changes.
        getParent().layout(true, true);
    }

    /**
     * @return Retourner les éléments ajouté à la liste.
     */
    public SearchElementGroup getElements()
    {
        return new SearchElementGroup(this.elements);
    }

}
