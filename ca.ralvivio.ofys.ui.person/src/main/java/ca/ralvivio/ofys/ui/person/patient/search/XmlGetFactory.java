/*
 * Implements IGetFactory by turning pieces of a criteria tree into elements of one shared DOM
 * document. Group and criteria elements are created detached and only become part of the output
 * once addTo attaches them, either under the root element or under a given parent. Each Criteria
 * element carries the field and operator ids as attributes, plus one child element for each entry
 * of the map that the field's AbstractCriteria produces. toXml serializes whatever has been
 * attached so far, and XmlSetFactory reads this same layout back.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaField;
import apple.finder.search.ui.ICriteriaOperator;
import apple.finder.search.ui.IGetFactory;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Crée un XML depuis un arbre de critères
 */
public class XmlGetFactory implements IGetFactory {

    /**
     * Maps each field to the criteria object that converts its value into XML entries. newCriteria
     * throws NullPointerException for any field missing from this map.
     */
    private Map<ICriteriaField, AbstractCriteria> fields;
    private DocumentBuilderFactory docFactory;
    private DocumentBuilder docBuilder;
    private Document doc;
    /**
     * Top-level element that receives every element added with a null parent.
     */
    private Element root;

    public XmlGetFactory(final Map<ICriteriaField, AbstractCriteria> fields) throws Exception {
        this.fields = fields;
        docFactory = DocumentBuilderFactory.newInstance();
        docBuilder = docFactory.newDocumentBuilder();
        // root elements
        doc = docBuilder.newDocument();
        root = doc.createElement("root");
        doc.appendChild(root);
    }

    /**
     * 
     * @return le document en XML représentant la recherche
     * @throws Exception
     */
    public String toXml() throws Exception {
        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // The transformer is created with no output properties set, so it writes the DOM tree
        // unchanged into the string writer.
        final Transformer transformer = transformerFactory.newTransformer();
        final DOMSource source = new DOMSource(doc);
        final StringWriter writer = new StringWriter();
        final StreamResult result = new StreamResult(writer);
        transformer.transform(source, result);
        return writer.toString();
    }

    @Override
    public Object newAndGroup() {
        // Group elements are created unattached and only appear in the output once they are passed
        // to addTo.
        final Element groupElement = doc.createElement("AndGroup");
        return groupElement;
    }

    @Override
    public Object newOrGroup() {
        final Element groupElement = doc.createElement("OrGroup");
        return groupElement;
    }

    @Override
    public Object newNotGroup() {
        final Element groupElement = doc.createElement("NotGroup");
        return groupElement;
    }

    @Override
    public Object newCriteria(final ICriteriaField field, final ICriteriaOperator operator, final Object valueReference) {
        // For a field id F and an operator id O, this produces <Criteria id="F" operator="O">,
        // with the value children appended below.
        final Element element = doc.createElement("Criteria");
        Attr attribute = doc.createAttribute("id");
        attribute.setValue(field.getId());
        element.setAttributeNode(attribute);
        attribute = doc.createAttribute("operator");
        attribute.setValue(operator.getId());
        element.setAttributeNode(attribute);
        // les valeurs
        final AbstractCriteria criteria = fields.get(field);
        // Each map key becomes a child element name and its value becomes that element's text, so
        // keys must be valid XML names or createElement throws. A null map leaves the element with
        // no children.
        final Map<String, String> xml = criteria.valueToXml(operator, valueReference);
        if (xml != null) {
            // création des valeurs
            for (final Map.Entry<String, String> e : xml.entrySet()) {
                final String key = e.getKey();
                System.out.println(key);
                final Element valueElement = doc.createElement(key);
                valueElement.setTextContent(e.getValue());
                element.appendChild(valueElement);
            }
            return element;
        } else {
            return element;
        }
    }

    @Override
    public void addTo(final Object parent, final Object element) {
        // A null parent marks a top-level item, which goes under root. Both parent and element
        // must be DOM nodes created by this factory's document.
        if (parent == null) {
            root.appendChild((Node) element);
        } else {
            ((Node) parent).appendChild((Node) element);
        }
    }

}
