package ca.ralvivio.ofys.util;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Writes simple XML documents made of elements holding key/value child nodes.
 * 
 */
public final class XmlWriter {

    /**
     * 
     * The output destination.
     */
    private final OutputStream os;

    /**
     * 
     * The writer assembling the XML document.
     */
    private final XMLEventWriter eventWriter;

    /**
     * The factory creating the XML events.
     */
    private final XMLEventFactory eventFactory;

    /**
     * The event written as a line break.
     */
    private final XMLEvent newline;

    /**
     * Creates a new XML data writer with <code>os</code> as output destination.
     *
     * @param os the output data destination which mustn't be <code>null</code>.
     *
     * @throws NullPointerException is thrown if <code>os</code> is <code>null</code>.
     * @throws XMLStreamException if something goes wrong when initializing the XML
     *                            output stream assembling the XML document.
     */
    public XmlWriter(final OutputStream os) throws XMLStreamException {
        this.os = os;

        // A null stream fails here, before any factory or writer is created.
        if (this.os == null) {
            throw new NullPointerException("os");
        }

        final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();

        this.eventWriter = outputFactory.createXMLEventWriter(this.os);

        this.eventFactory = XMLEventFactory.newInstance();

        // The line break is written as a DTD event holding only "\n", and the writer outputs that
        // text as given.
        this.newline = this.eventFactory.createDTD("\n");

        final StartDocument startDocument = this.eventFactory.createStartDocument();

        this.eventWriter.add(startDocument);

        // The line break puts the first element on its own line after the XML declaration.
        this.eventWriter.add(this.newline);
    }

    /**
     * Appends a new XML element tag with specified element node name, and directly closes the tag.
     *
     * @param localName the name of the new element to append.
     * @param data      the data to add to the new element. It mustn't be <code>null</code>.
     *
     * @throws NullPointerException is thrown if name or data is <code>null</code>.
     * @throws XMLStreamException   if something goes wrong when interacting with the XML output stream.
     */
    public XmlWriter appendAndCloseElement(final String localName, final Map<String, String> data) throws XMLStreamException {
        appendElement(localName, data);
        // Children are written first, then the end tag. The output is <name>, one line per entry,
        // then </name>.
        closeElement(localName);
        return this;
    }

    /**
     * Directly closes an XML element start tag.
     *
     * @param localName the local name that was used to create the element
     *
     * @throws NullPointerException is thrown if <code>localName</code> is <code>null</code>.
     * @throws XMLStreamException   if something goes wrong when interacting with the XML output stream.
     */
    public XmlWriter closeElement(final String localName) throws XMLStreamException {
        if (localName == null) {
            throw new NullPointerException("localName");
        }

        // No prefix and no namespace are used. The name must be the one given to the matching
        // appendElement, because nothing here checks that tags pair up.
        final EndElement eElement = this.eventFactory.createEndElement("", "", localName);

        this.eventWriter.add(eElement);

        this.eventWriter.add(this.newline);

        return this;
    }

    /**
     * Appends a new XML element to this writer and leaves the XML element tag opens.
     *
     * @param localName the name of the new element to append.
     * @param data      the data to add to the new element. It mustn't be <code>null</code>.
     *
     * @throws NullPointerException is thrown if name or data is <code>null</code>.
     * @throws XMLStreamException   if something goes wrong when interacting with the XML output stream.
     */
    public XmlWriter appendElement(final String localName, final Map<String, String> data) throws XMLStreamException {
        if (localName == null) {
            throw new NullPointerException("localName");
        }

        if (data == null) {
            throw new NullPointerException("data");
        }

        final StartElement configStartElement = this.eventFactory.createStartElement("", "", localName);

        this.eventWriter.add(configStartElement);

        this.eventWriter.add(this.newline);

        // Children come out in the map's iteration order. An empty map gives an element with no
        // children.
        final Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();

            createNode(this.eventWriter, localName, entry.getKey(), entry.getValue());
        }

        return this;
    }

    /**
     * Closes this XML writer.
     *
     * @throws XMLStreamException if something goes wrong when closing the output stream.
     */
    public XmlWriter close() throws XMLStreamException {
        // The end-document event must come before close(). Nothing can be appended after this
        // call.
        this.eventWriter.add(this.eventFactory.createEndDocument());

        this.eventWriter.close();

        return this;
    }

    /**
     * Writes an indented child element holding <code>value</code> as text, followed by a line break.
     *
     * @throws XMLStreamException if something goes wrong when interacting with the XML output stream.
     */
    private void createNode(final XMLEventWriter eventWriter, final String namespaceUri, final String name, final String value) throws XMLStreamException {
        final XMLEvent end = this.eventFactory.createDTD("\n");

        final XMLEvent tab = this.eventFactory.createDTD("\t");

        final StartElement sElement = this.eventFactory.createStartElement("", namespaceUri, name);

        // The tab gives each child one level of indentation. For key "a" and value "1" the output
        // is a tab, <a>1</a>, then a line break.
        eventWriter.add(tab);

        eventWriter.add(sElement);

        // Create Content
        final Characters characters = this.eventFactory.createCharacters(value);

        eventWriter.add(characters);

        final EndElement eElement = this.eventFactory.createEndElement("", namespaceUri, name);

        eventWriter.add(eElement);

        eventWriter.add(end);
    }

}
