/*
 * Keeps a tree of settings in memory and reads or writes it as XML. Each section holds an
 * insertion-ordered map of keyed values and an insertion-ordered map of sub-sections by name.
 * Every put goes through putValue and storedKey, and numbers and booleans are turned into text
 * first, so the typed getters parse them back from get. load replaces a section's content from a
 * section element, recursing into child sections; save builds the same element shape and encodes
 * serialized objects as Base64 text.
 */
package ca.ralvivio.ofys.ui.controls.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Settings tree kept in memory and saved as XML: a section holds keyed values (text, text lists or
 * serialized objects) and named sub-sections. Numbers and booleans are kept as their text.
 */
public class DialogSettings3 implements IDialogSettings3 {

	/**
	 * Element and attribute names of the XML form. A section element has a name attribute, and its
	 * children are item (key and value), list (key, with item children holding each value), serial
	 * (key, with a Base64 value) or nested sections.
	 */
	private static final String TAG_SECTION = "section";
	private static final String TAG_ITEM = "item";
	private static final String TAG_LIST = "list";
	private static final String TAG_SERIAL = "serial";
	private static final String TAG_NAME = "name";
	private static final String TAG_KEY = "key";
	private static final String TAG_VALUE = "value";

	private String name;

	/**
	 * Values by stored key, in insertion order, which save keeps in the XML. A value is a String,
	 * a String[] or another Serializable. A null value can be stored, but hasKey reports it as
	 * absent and save leaves it out.
	 */
	private final Map<String, Object> items = new LinkedHashMap<String, Object>();

	/**
	 * Sub-sections by name, in insertion order.
	 */
	private final Map<String, IDialogSettings3> sections = new LinkedHashMap<String, IDialogSettings3>();

	public DialogSettings3(String sectionName) {
		name = sectionName;
	}

	@Override
	public IDialogSettings3 addNewSection(String sectionName) {
		DialogSettings3 section = new DialogSettings3(sectionName);
		addSection(section);
		return section;
	}

	@Override
	public void addSection(IDialogSettings3 section) {
		// A section with the same name replaces the one already stored, and the LinkedHashMap
		// keeps the old entry's place in the order.
		sections.put(section.getName(), section);
	}

	/**
	 * The key under which a caller's key is kept; subclasses may add a prefix.
	 */
	protected String storedKey(String key) {
		return key;
	}

	/**
	 * Every put goes through here.
	 */
	protected void putValue(String key, Object value) {
		items.put(storedKey(key), value);
	}

	protected Object getValue(String key) {
		return items.get(storedKey(key));
	}

	@Override
	public String get(String key) {
		// Text values come back as stored, lists give null, and any other object gives its
		// toString. For example, after put("w", 3) the stored value is "3", and get returns "3".
		Object value = getValue(key);
		if (value == null || value instanceof String)
			return (String) value;
		if (value instanceof String[])
			return null;
		return value.toString();
	}

	@Override
	public Serializable getSerializable(String key) {
		// String and String[] are Serializable too, so this returns every kind of stored value,
		// not only objects put as Serializable.
		Object value = getValue(key);
		if (value instanceof Serializable)
			return (Serializable) value;
		return null;
	}

	@Override
	public String[] getArray(String key) {
		Object value = getValue(key);
		if (value instanceof String[])
			return (String[]) value;
		return null;
	}

	/**
	 * False when the key is absent.
	 */
	@Override
	public Boolean getBoolean(String key) {
		// Boolean.valueOf ignores case: "TRUE" gives true, while "yes" gives false.
		return Boolean.valueOf(get(key));
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);
		if (value == null)
			return defaultValue;
		// Only a missing value takes the default; any text other than "true" in some case gives
		// false, for example "1".
		return Boolean.parseBoolean(value);
	}

	@Override
	public Double getDouble(String key) throws NumberFormatException {
		return Double.valueOf(getNumberText(key));
	}

	@Override
	public Float getFloat(String key) throws NumberFormatException {
		return Float.valueOf(getNumberText(key));
	}

	@Override
	public Integer getInt(String key) throws NumberFormatException {
		return Integer.valueOf(getNumberText(key));
	}

	@Override
	public Long getLong(String key) throws NumberFormatException {
		return Long.valueOf(getNumberText(key));
	}

	private String getNumberText(String key) {
		// A missing key throws NumberFormatException with the key in the message, instead of
		// passing null to valueOf. Text that is not a number also throws: getInt on "3.5" fails,
		// while getDouble gives 3.5.
		String value = get(key);
		if (value == null)
			throw new NumberFormatException("No value for " + key);
		return value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDialogSettings3 getSection(String key) {
		return sections.get(key);
	}

	@Override
	public IDialogSettings3[] getSections() {
		// An array snapshot in insertion order; changing it does not change the sections.
		return sections.values().toArray(new IDialogSettings3[sections.size()]);
	}

	@Override
	public void load(Reader reader) throws IOException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.parse(new InputSource(reader));
			Element root = document.getDocumentElement();
			// A root that is not a section element leaves this section unchanged, because clearing
			// happens only in load(Element).
			if (root != null && TAG_SECTION.equals(root.getNodeName()))
				load(root);
		} catch (ParserConfigurationException | SAXException e) {
			// Parser setup and XML errors come out as IOException, so callers handle a single
			// exception type.
			throw new IOException(e);
		}
	}

	@Override
	public void load(String fileName) throws IOException {
		// The file is always read as UTF-8, which matches what save(String) writes;
		// try-with-resources closes it even when parsing fails.
		try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8))) {
			load(reader);
		}
	}

	private void load(Element element) throws IOException {
		// Existing values and sections are dropped first, so loading replaces content rather than
		// merging it. The name attribute is used only when it is present.
		clear();
		if (element.hasAttribute(TAG_NAME))
			name = element.getAttribute(TAG_NAME);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element))
				continue;
			Element child = (Element) node;
			// Keys are stored exactly as they appear in the XML, without going through storedKey.
			String key = child.getAttribute(TAG_KEY);
			switch (child.getNodeName()) {
			case TAG_ITEM:
				items.put(key, child.getAttribute(TAG_VALUE));
				break;
			case TAG_LIST:
				List<String> values = new ArrayList<String>();
				// getElementsByTagName finds item elements at any depth below the list, in
				// document order.
				NodeList listItems = child.getElementsByTagName(TAG_ITEM);
				for (int j = 0; j < listItems.getLength(); j++) {
					values.add(((Element) listItems.item(j)).getAttribute(TAG_VALUE));
				}
				items.put(key, values.toArray(new String[values.size()]));
				break;
			case TAG_SERIAL:
				// A value that is not valid Base64, or whose class cannot be found, makes the
				// whole load throw IOException; the values read before it stay in place.
				items.put(key, deserialize(child.getAttribute(TAG_VALUE)));
				break;
			case TAG_SECTION:
				// The child section fills itself from its element, then replaces any earlier
				// sub-section with the same name.
				DialogSettings3 section = new DialogSettings3(child.getAttribute(TAG_NAME));
				section.load(child);
				addSection(section);
				break;
			default:
				// Unknown elements are skipped; text and comment nodes were already passed over
				// above.
				break;
			}
		}
	}

	@Override
	public void put(String key, String[] value) {
		putValue(key, value);
	}

	@Override
	public void put(String key, Double value) {
		// Numbers and booleans are stored as their toString text, for example 2.5 as "2.5" and
		// true as "true"; null is stored as a null value.
		putValue(key, value == null ? null : value.toString());
	}

	@Override
	public void put(String key, Float value) {
		putValue(key, value == null ? null : value.toString());
	}

	@Override
	public void put(String key, Integer value) {
		putValue(key, value == null ? null : value.toString());
	}

	@Override
	public void put(String key, Long value) {
		putValue(key, value == null ? null : value.toString());
	}

	@Override
	public void put(String key, String value) {
		putValue(key, value);
	}

	@Override
	public void put(String key, Boolean value) {
		putValue(key, value == null ? null : value.toString());
	}

	@Override
	public void put(String key, Serializable value) {
		putValue(key, value);
	}

	@Override
	public boolean hasKey(String key) {
		// True only for a non-null stored value, so put(key, (String) null) makes the key read as
		// absent.
		return getValue(key) != null;
	}

	@Override
	public void save(Writer writer) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(save(document));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Produces indented output declared as UTF-8; save(String) gives the transformer a
			// UTF-8 writer so that declaration matches the bytes.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			writer.flush();
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void save(String fileName) throws IOException {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8)) {
			save(writer);
		}
	}

	private Element save(Document document) throws IOException {
		Element element = document.createElement(TAG_SECTION);
		// A null name is written as an empty name attribute, so it reloads as empty text rather
		// than null.
		element.setAttribute(TAG_NAME, name == null ? "" : name);
		for (Map.Entry<String, Object> e : items.entrySet()) {
			Object value = e.getValue();
			// Null values are left out, so they are not kept across a save and reload.
			if (value == null)
				continue;
			Element child;
			if (value instanceof String) {
				child = document.createElement(TAG_ITEM);
				child.setAttribute(TAG_VALUE, (String) value);
			} else if (value instanceof String[]) {
				child = document.createElement(TAG_LIST);
				for (String s : (String[]) value) {
					Element listItem = document.createElement(TAG_ITEM);
					// Null list entries are written as empty strings, so ["a", null] reloads as
					// ["a", ""].
					listItem.setAttribute(TAG_VALUE, s == null ? "" : s);
					child.appendChild(listItem);
				}
			} else {
				child = document.createElement(TAG_SERIAL);
				// Any value that is neither a String nor a String[] is treated as Serializable,
				// which every put method ensures.
				child.setAttribute(TAG_VALUE, serialize((Serializable) value));
			}
			child.setAttribute(TAG_KEY, e.getKey());
			element.appendChild(child);
		}
		for (IDialogSettings3 section : sections.values()) {
			// Only sub-sections that are DialogSettings3 are written; sections of any other
			// IDialogSettings3 implementation are left out.
			if (section instanceof DialogSettings3) {
				element.appendChild(((DialogSettings3) section).save(document));
			}
		}
		return element;
	}

	private static String serialize(Serializable value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the object stream before reading the bytes flushes its buffered data into them.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		// Base64 lets the binary stream fit inside an XML attribute.
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	private static Serializable deserialize(String text) throws IOException {
		// Bad Base64 (an IllegalArgumentException from the decoder) and unknown classes both
		// become IOException.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
			return (Serializable) in.readObject();
		} catch (ClassNotFoundException | IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Removes the values and the sub-sections.
	 */
	@Override
	public void clear() {
		items.clear();
		sections.clear();
	}

	/**
	 * A copy, so callers may remove items while going through it.
	 */
	@Override
	public Set<Map.Entry<String, Object>> items() {
		return new LinkedHashMap<String, Object>(items).entrySet();
	}

	@Override
	public void removeSection(String sectionName) {
		sections.remove(sectionName);
	}

	@Override
	public void removeItem(String key) {
		// Uses storedKey like putValue and getValue, so it removes the entry that put stored.
		items.remove(storedKey(key));
	}
}
