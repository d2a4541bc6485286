/*
 * Implements ISetFactory by answering questions about a parsed DOM, the reverse of XmlGetFactory.
 * first gives the starting node and items walks a node's children. The is-methods classify a node
 * by its element name, and getField, getOperator and getValueReference decode a Criteria element.
 * Field and operator ids are resolved against the grid factory's fields and each field's listed
 * operators. Values are rebuilt by the field's AbstractCriteria from a map of child element names
 * to their text.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaField;
import apple.finder.search.ui.ICriteriaOperator;
import apple.finder.search.ui.ISetFactory;

import ca.ralvivio.util1.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Crée un arbre de critères depuis un XML
 */
public class XmlSetFactory implements ISetFactory {

    /**
     * Adapts a DOM NodeList to an Iterator, reading the length once at construction. Calling next
     * after the end returns null, as NodeList.item does for an out-of-range index, instead of
     * throwing.
     */
    private static class NodeIterator implements Iterator<Object> {

        private NodeList nodeList;
        private int length;
        private int i;

        public NodeIterator(final NodeList nodeList) {
            this.nodeList = nodeList;
            length = nodeList.getLength();
            i = 0;
        }

        @Override
        public boolean hasNext() {
            if (i < length) {
                return true;
            }
            return false;
        }

        @Override
        public Object next() {
            final Node item = nodeList.item(i);
            ++i;
            return item;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    private IAppleFinderGridFactory2 factory;
    private DocumentBuilderFactory docFactory;
    private DocumentBuilder docBuilder;
    private Document doc;
    /**
     * Node the tree walk starts from: the root element when present, otherwise the document
     * itself. It stays null when the XML string is blank.
     */
    private Node first;

    public XmlSetFactory(final IAppleFinderGridFactory2 factory, final String xml) throws Exception {
        this.factory = factory;
        // A blank or null string leaves doc and first null, and isEmpty and items then treat that
        // null start as an empty tree.
        if (StringUtils.isNotBlank(xml)) {
            docFactory = DocumentBuilderFactory.newInstance();
            // no DOCTYPE, so no external entities
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            docBuilder = docFactory.newDocumentBuilder();
            // The string is parsed from its UTF-8 bytes, and any parse error propagates out of the
            // constructor.
            final ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("utf-8"));
            doc = docBuilder.parse(is);
            final Node firstChild = doc.getFirstChild();
            // The root element that XmlGetFactory writes is skipped, so its children become the
            // top-level items. Documents without it are walked from the document node.
            if (firstChild != null && "root".equals(firstChild.getNodeName())) {
                first = firstChild;
            } else {
                first = doc;
            }
        }
    }

    @Override
    public boolean isAndGroup(final Object group) {
        final Node node = (Node) group;
        // The null check comes before the name is read. Casting null does not throw, so a null
        // group simply answers false.
        if (group != null && "AndGroup".equals(node.getNodeName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isOrGroup(final Object group) {
        final Node node = (Node) group;
        if (group != null && "OrGroup".equals(node.getNodeName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isNotGroup(final Object group) {
        final Node node = (Node) group;
        if (group != null && "NotGroup".equals(node.getNodeName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isCriteria(final Object group) {
        final Node node = (Node) group;
        if (group != null && "Criteria".equals(node.getNodeName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isEmpty(final Object group) {
        final Node node = (Node) group;
        // Any child counts as content, including whitespace text nodes from indented XML.
        if (group == null || node.getChildNodes().getLength() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Iterator<Object> items(final Object group) {
        final Node node = (Node) group;
        if (group == null) {
            return Collections.emptyList().iterator();
        } else {
            // Children come back in document order, including any text or comment nodes between
            // elements.
            return new NodeIterator(node.getChildNodes());
        }
    }

    @Override
    public Object first() {
        return first;
    }

    @Override
    public ICriteriaField getField(final Object group) {
        final Node node = (Node) group;
        final NamedNodeMap attributes = node.getAttributes();
        // A missing id attribute makes idNode null, and the next line then throws
        // NullPointerException. An id that matches no field throws a RuntimeException naming that
        // id.
        final Node idNode = attributes.getNamedItem("id");
        final String id = idNode.getNodeValue();
        // Linear search that returns the first field whose id equals the attribute.
        for (final ICriteriaField f : factory.getFields()) {
            if (f.getId().equals(id)) {
                return f;
            }
        }
        throw new RuntimeException("Invalid field id " + id);
    }

    @Override
    public ICriteriaOperator getOperator(final Object group) {
        final Node node = (Node) group;
        final ICriteriaField field = getField(group);
        final NamedNodeMap attributes = node.getAttributes();
        final Node operatorNode = attributes.getNamedItem("operator");
        final String id = operatorNode.getNodeValue();
        // Only operators listed by the field's criteria are accepted. For example, "IN" stored for
        // a criteria that lists only EQ fails with a RuntimeException.
        for (final ICriteriaOperator e : factory.getCriteria(field).getOperators()) {
            if (e.getId().equals(id)) {
                return e;
            }
        }
        throw new RuntimeException("Invalid operator id " + id);
    }

    @Override
    public Object getValueReference(final Object group) {
        final Node node = (Node) group;
        final ICriteriaField field = getField(group);
        final AbstractCriteria criteria = factory.getCriteria(field);
        final Map<String, String> map = new HashMap<String, String>();
        final NodeList childNodes = node.getChildNodes();
        // Each child becomes a name-to-text entry, and a repeated name keeps only the last text.
        // Text nodes between elements add an entry under "#text".
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node e = childNodes.item(i);
            map.put(e.getNodeName(), e.getTextContent());
        }
        // The field's criteria rebuilds the value object from this map, the reverse of the
        // valueToXml call used when writing.
        return criteria.xmlToValue(map);
    }

}
