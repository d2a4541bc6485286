/*
 * Holds named report settings in a map keyed by each property's name, so storing a property under
 * an existing name replaces the earlier one. Generic get, put and getValue work on any
 * IReportProperty. The typed setters and getters for copies, orientation, output and printer use
 * fixed keys and cast the stored property or value to the expected type. Reading through getValue
 * falls back to a caller-supplied default when the name is absent or its value is null. clone
 * copies the map and clones each stored property, so the copy can change on its own.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.ObjectProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.NumberOfCopiesProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.Orientation;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.OrientationProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.OutputProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrinterProperty;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportProperties implements Serializable, Iterable<IReportProperty>, ICloneable {
    
	private static final long serialVersionUID = 1L;

	public static final ReportProperties EMPTY_REPORT_PROPERTIES = new EmptyReportProperties();
	
    /**
     * LinkedHashMap keeps insertion order, which iterator, values and toString follow; replacing
     * an existing name keeps its original position.
     */
    private Map<String, IReportProperty>    properties    = new LinkedHashMap<String, IReportProperty>();
    
    public IReportProperty get(String name) {
        return properties.get(name);
    }
    
    public Boolean getBooleanValue(String name, Boolean defaultValue) {
        // The cast throws ClassCastException if the stored value is not a Boolean; a missing name
        // or a null value yields defaultValue, which may itself be null.
        return (Boolean) getValue(name, defaultValue);
    }
    
    public Object getValue(String name, Object defaultValue) {
        IReportProperty p = properties.get(name);
        return p != null && p.value() != null? p.value() : defaultValue;
    }
    
    public IReportProperty put(IReportProperty property) {
        if(property == null)
            throw new IllegalArgumentException("property cant be null");
        // Returns the property previously stored under the same name, or null if there was none.
        return properties.put(property.name(), property);
    }
    
    public IReportProperty remove(String name)
    {
        return properties.remove(name);
    }
    
    public IReportProperty put(String name, Serializable value) {
        if(value == null)
            throw new IllegalArgumentException("value cant be null");
        // Wraps the value in an ObjectProperty, passing the name as both of its first two
        // arguments.
        return put(new ObjectProperty(name, name, value, false));
    }
    
    public int size() {
        return properties.size();
    }

    @Override
    public Iterator<IReportProperty> iterator() {
        // Iterates over the live map values, so removing through this iterator also removes the
        // property from this instance.
        return properties.values().iterator();
    }
    
    public Collection<IReportProperty> values() {
        return properties.values();
    }
    
    public void setNumberCopies(Integer nbCopies) {
        // Reuses an existing property when one is present and updates its value in place; the cast
        // throws ClassCastException if another kind of property is stored under this key.
        NumberOfCopiesProperty property = (NumberOfCopiesProperty) get("numberofcopies");
        if (property == null) {
            property = new NumberOfCopiesProperty(nbCopies);
            put(property);
        } else {
            property.setValue(nbCopies);
        }
    }
    
    public void setOrientation(Orientation orientation) {
        OrientationProperty property = (OrientationProperty) get("orientation");
        if (property == null) {
            property = new OrientationProperty(orientation);
            put(property);
        } else {
            property.setValue(orientation);
        }
    }
    
    public void setOutput(String output) {
        OutputProperty property = (OutputProperty) get("output");
        if (property == null) {
            property = new OutputProperty(output);
            put(property);
        } else {
            property.setValue(output);
        }
    }
    
    public void setPrinter(String printer) {
        PrinterProperty property = (PrinterProperty) get("printer");
        if (property == null) {
            property = new PrinterProperty(printer);
            put(property);
        } else {
            property.setValue(printer);
        }
    }
    
    public Integer getNumberOfCopies(Integer defaultNumber) {
        return (Integer) getValue("numberofcopies", defaultNumber);
    }
    
    public String getOutput(String defaultOutput) {
        return (String) getValue("output", defaultOutput);
    }
    
    public Orientation getOrientation(Orientation defaultOrientation) {
        return (Orientation) getValue("orientation", defaultOrientation);
    }
    
    public String getPrinter(String defaultPrinter) {
        return (String) getValue("printer", defaultPrinter);
    }
    
    @Override
    public String toString() {
        return properties.values().toString();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    public ReportProperties clone() {
        try {
            ReportProperties c = (ReportProperties)super.clone();
            // The copy gets its own map, so puts and removes on it do not affect this instance;
            // each non-null property is cloned and null entries stay null.
            c.properties = new HashMap<String, IReportProperty>();
            for (Map.Entry<String, IReportProperty> e : properties.entrySet())
            {
                IReportProperty<?> value2 = e.getValue() == null? null : e.getValue().clone();
				c.properties.put(e.getKey(), value2);
            }
            return c;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
