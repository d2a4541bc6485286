/*
 * Prepares eform HTML and form data before display. Static helpers insert script and stylesheet
 * tags right after the head tag, strip a confirm-exit handler and a marked submit/print/reset
 * block, and add a script before the closing body tag that carries the printing user, a timestamp
 * and a confidentiality message. An instance holds a patient, and callers assign edata, inputs and
 * readonly before calling doPropertyAndSavedStatusSetup. That call loads saved values or
 * autocompletes a new form, writes the merged data back into edata, and records which fields were
 * saved, autocompleted or have metadata, plus a JSON copy of the properties.
 */
package ca.ralvivio.ofys.client.modules.eform;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoCompleteAll;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoCompleteCrds;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoCompleteJson;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformType;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import com.google.gson.Gson;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.FastDateFormat;

public class EFormPrepare {

	private static final Logger logger = Logger.getLogger( EFormPrepare.class.getName());

	protected static final String PRINTED_BY = Messages.getString("PRINTED_BY");

	protected static final String JQUERY_JS = "jquery-1.11.3.min.js";
	protected static final String JQUERYUI_JS = "jquery-ui-1.10.3.custom.min.js";

	protected static final String INFODATA_JS = "infodata.js";
	protected static final String INFODATA_CSS = "infodata.css";

	// Injects the "printed by" user, time and confidentiality message as JS variables
	public static String singHtmlDocument(String html) {
		// The timestamp is formatted as yyyy/MM/dd HH:mm:ss from DateUtil's current calendar. The
		// block goes through injectBeforeClosingBody, so a document without a closing body tag
		// comes back unchanged.
		String add = "";
		String username = Application.get().getGlobalInstances().getSession().getUser().getName();
		add += "\n	<script type=\"text/javascript\">";
		String printedBy = PRINTED_BY;
		add += "\n		var _INFODATA_SINGPART_MSG_PRINT_BY = \"" + printedBy + "\"";
		add += "\n		var _INFODATA_SINGPART_USERNAME = \"" + username + "\"";
		add += "\n		var _INFODATA_SINGPART_HOUR = \"" + FastDateFormat.getInstance("yyyy/MM/dd HH:mm:ss").format(DateUtil.newCalendar().getTime()) + "\"";
		add += "\n		var _INFODATA_SINGPART_MSG_CONFI = \"" + Messages.getString("CONFIDENTIALITE_SHORT") + "\"";
		add += "\n		";
		add += "\n	</script>";
		return injectBeforeClosingBody(html, add);
	}

	/**
	 * Inject the given <code>toInject</code> just before closing the <i>body</i> tag
	 */
	public static String injectBeforeClosingBody(String html, String toInject)
	{
		// DOTALL lets the greedy group 1 span lines and run up to the last closing body tag. The
		// optional characters admit forms such as "</ body >". Example: "<body>x</body></html>"
		// splits into "<body>x" and "</body></html>".
		Pattern pattern = Pattern.compile("(.*)(</.?[bB][oO][dD][yY].?>.*)", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(html);
		if (matcher.find())
		{
			String start = matcher.group(1);
			String close = matcher.group(2);
			// Group 2 always contains the tag, so this only skips insertion when nothing but
			// whitespace precedes the closing tag.
			if (!StringUtils.isBlank(start) && !StringUtils.isBlank(close))
			{
				StringBuilder sb = new StringBuilder();
				sb.append(start);
				sb.append(toInject);
				sb.append(close);
				html = sb.toString();
			}
		}
		return html;
	}

	public static String injectAdditionalHtmlCRDS(String html)
	{
		// Null is rejected outside the try block, so the caller gets the exception instead of the
		// fallback below.
		if (html == null) {
			throw new IllegalArgumentException("form html is null");
		}

		try
		{
			String jqueryScript = "<script type=\"text/javascript\" src=\"../tools/"+JQUERY_JS+"\"></script>\n";
			String infodataScript = "<script type=\"text/javascript\" src=\"../tools/"+INFODATA_JS+"\"></script>\n";
			String jqueryUiScript = "<script type=\"text/javascript\" src=\"../tools/"+JQUERYUI_JS+"\"></script>\n";

			// Only the exact strings "<head>" and "<HEAD>" are found. A head tag with attributes
			// or mixed case falls through to index 0, so the scripts are prepended to the whole
			// document.
			int index = html.indexOf("<head>");
			if (index == -1)
			{
				index = html.indexOf("<HEAD>");
			}

			StringBuilder builder = new StringBuilder(html);
			if (index == -1)
			{
				index = 0;
			}
			else
			{
				// Both spellings are six characters long, so this length serves either match.
				index += "<head>".length();
			}
			builder.insert(index, jqueryScript+infodataScript+jqueryUiScript);
			String html2 = builder.toString();


			// The call script is placed last, before the closing body, so it runs after the markup
			// above it has been parsed.
			String html3 = singHtmlDocument(html2);
			String script = "<script type=\"text/javascript\">\n" +
								"var inputs = listFormInputsCRDS();\n" +
								"console.log(inputs);" +
								"console.log(\"is working\");" +
								"</script>\n";

			String html4 = injectBeforeClosingBody(html3, script);
			return html4;
		}
		catch (Exception ex)
		{
			// Any failure returns the untouched input, so no partial injection survives.
			logger.log(Level.WARNING, "Failed to set resource root path into html", ex);
			return html;
		}
	}

	/**
	 * Each step has its own try block, so a failing step keeps the previous result and the later
	 * steps still run. Signing sits outside any try, so its exceptions reach the caller.
	 */
	public static String injectAdditionalHtml(String html)
	{
		if (html == null)
			throw new IllegalArgumentException("form html is null");

		try
		{			
			html = addCustomsMethods(html);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Failed to set resource root path into html", ex);
		}

		try
		{
			html = removeConfirmExitFromHtml(html);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Failed to remove confirm exit from html", ex);
		}

		try
		{
			html = removeSubmitButtonRowFromHtml(html);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Failed to remove submit button row from html", ex);
		}

		html = singHtmlDocument(html);
		return html;
	}

	/**
	 * Greedy and case-insensitive across lines, so one replacement removes everything from the
	 * first start marker to the last end marker.
	 */
	private static final Pattern submitButtonRowPattern = Pattern.compile("The submit/print/reset.*End of submit/print/reset", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	public static String removeSubmitButtonRowFromHtml(String html)
	{
		Matcher matcher = submitButtonRowPattern.matcher(html);
		String result = matcher.replaceFirst("");
		return result;
	}

	/**
	 * The unescaped dots match any character, and only the first occurrence is removed.
	 */
	private static final Pattern removeConfirmExitPattern = Pattern.compile("window.onbeforeunload = confirmExit;", Pattern.DOTALL);
	private static String removeConfirmExitFromHtml(String html)
	{
		Matcher matcher = removeConfirmExitPattern.matcher(html);
		String result = matcher.replaceFirst("");
		return result;
	}

	/**
	 * The empty SubmitImage and ReloadImage stubs are added only when the name appears nowhere in
	 * the HTML. This is a plain substring test, so any mention of the name suppresses the stub.
	 */
	public static String addCustomsMethods(String html) {
		String jqueryScript = "<script type=\"text/javascript\" src=\"../tools/"+JQUERY_JS+"\"></script>\n";
		String infodataScript = "<script type=\"text/javascript\" src=\"../tools/"+INFODATA_JS+"\"></script>\n";
		String jqueryUiScript = "<script type=\"text/javascript\" src=\"../tools/"+JQUERYUI_JS+"\"></script>\n";
		String cssLink = "<link rel=\"stylesheet\" href=\"../tools/"+INFODATA_CSS+"\"/>\n";
		String submitDataFunction = "";
		String relaodImage="";
		if(html.indexOf("SubmitImage")==-1) {
			submitDataFunction = "<script type=\"text/javascript\" language=\"javascript\">"+"function SubmitImage(){}"+"</script>";
		}
		if(html.indexOf("ReloadImage")==-1) {
			relaodImage = "<script type=\"text/javascript\" language=\"javascript\">"+"function ReloadImage(){}"+"</script>";
		}

		int index = html.indexOf("<head>");
		if (index == -1)
		{
			index = html.indexOf("<HEAD>");
		}

		StringBuilder builder = new StringBuilder(html);
		if (index == -1)
		{
			index = 0;
		}
		else
		{
			index += "<head>".length();
		}
		builder.insert(index, jqueryScript+infodataScript+jqueryUiScript+cssLink+submitDataFunction+relaodImage);
		return builder.toString();
	}

	/**
	 * These are field-name lists filled by doPropertyAndSavedStatusSetup: metadata ids,
	 * autocompleted keys and keys with saved values.
	 */
	public List<String> meta;
	public List<String> auto;
	public List<String> saved;


	/**
	 * Field name to value. It is handed to the autocompleters and copied into properties for new
	 * forms.
	 */
	public Map<String,Object> inputs;

	/**
	 * Gives Gson a key/value object per entry, for example [{"key":"a","value":"1"}].
	 */
	public static class KeyValue {
		public final String key;
		public final String value;

		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}

	}

	public XEformData edata;
	public String jsonProperties;
	/**
	 * Transient, so Java serialization and Gson's default settings skip it; jsonProperties carries
	 * the content instead.
	 */
	public transient Properties properties;
	public Boolean readonly;

	private XPatient patient;

	public EFormPrepare(XPatient patient) {
		this.patient = patient;
		meta = new ArrayList<>();
		auto = new ArrayList<>();
		saved = new ArrayList<>();
	}

	public static String propertiesToString(Properties prop) {
		String json = new Gson().toJson(propertiesToArrayList(prop));
		return json;
	}

	/**
	 * Entries follow Properties iteration order, not load order. A non-String key or value makes
	 * the cast throw ClassCastException.
	 */
	public static ArrayList<KeyValue> propertiesToArrayList(Properties prop) {
		ArrayList<KeyValue> list = new ArrayList<>();
		for(Map.Entry<Object,Object> e : prop.entrySet()) {
			list.add(new KeyValue((String)e.getKey(), (String)e.getValue()));
		}
		return list;
	}

	/**
	 * Does nothing when edata is null. An edata with an id but blank data takes the saved branch
	 * yet loads nothing, so properties stays null and jsonProperties becomes "[]".
	 */
	public void doPropertyAndSavedStatusSetup()
	{
		if (edata != null)
		{
			String data = edata.getData();
			if (edata.getId() != null || !StringUtils.isBlank(data)) // Has been saved ?
			{
				if (StringUtils.isNotBlank(data))
				{
					try {
						properties = new Properties();
						// Saved data is parsed in Properties text format, one key=value per line.
						properties.load(new StringReader(data));
						for (Map.Entry<Object, Object> entry : properties.entrySet()) {
							String key0 = (String) entry.getKey();
							Object valueO = entry.getValue();
							if (valueO instanceof String) {
								String value = (String) valueO;
								if (StringUtils.isNotBlank(value)) {
									saved.add(key0);
								}
							}
						}
						// Autocompletion runs only when readonly is null or false, so read-only
						// forms show saved values alone.
						if (readonly == null || Boolean.FALSE.equals(readonly))
						{
							//Try to autocomplete missing fields
							Map<String,Object> autoProp = new HashMap<>();
							// Starts as every input name mapped to null, to be filled by the
							// non-CRDS autocompleter.
							for(String key : inputs.keySet()) {
								autoProp.put(key, null);
							}


							// The CRDS autocompleter gets inputs, not autoProp. autoProp therefore
							// stays all null for CRDS, and its values can reach properties only
							// through the inputs loop below.
							if(XEformType.CRDS.equals(edata.getForm().getType())) {
								EFormAutoCompleteCrds autocomplete = new EFormAutoCompleteCrds(patient);
								autocomplete.setProperties(inputs);
								autocomplete.autoComplete();
							} else {
								EFormAutoCompleteJson autocomplete = new EFormAutoCompleteAll(patient);
								autocomplete.setProperties(autoProp);
								autocomplete.autoComplete();								
							}
						
							// Only non-blank String results are kept, so unfilled fields never
							// count as autocompleted.
							Properties autoProperties = new Properties();
							for(Map.Entry<String,Object> entry : autoProp.entrySet()) {
								if (entry.getValue() instanceof String && StringUtils.isNotBlank((String)entry.getValue())) {
									autoProperties.put(entry.getKey(),entry.getValue());
								}
							}
							try
							{
								for (Map.Entry<Object, Object> entry : autoProperties.entrySet())
								{
									Object valueO = entry.getValue();
									if (valueO instanceof String)
									{
										String value = (String) valueO;
										if (StringUtils.isNotBlank(value) && entry.getKey() instanceof String)
										{
											auto.add((String) entry.getKey());
										}
									}
								}


										// Autocompleted values fill only keys whose saved value is
										// blank or absent. Example: saved "name=Smith" stays
										// Smith; saved "dob=" with auto "1970" becomes 1970.
										for (Map.Entry<Object, Object> entry : autoProperties.entrySet())
											if (StringUtils.isBlank(properties.getProperty((String) entry.getKey())))
												properties.put(entry.getKey(), entry.getValue());
										// Non-null inputs values then fill whatever is still
										// blank. Only keys already in properties are visited, so
										// inputs-only keys are not added.
										for (Map.Entry<Object, Object> property : properties.entrySet())
										{
									Object autoValue = inputs.get(property.getKey());
									if (autoValue != null)
									{
										Object value = property.getValue();
										if (value == null || (value instanceof String && StringUtils.isBlank((String) value)))
											property.setValue(autoValue);
									}
								}
								// The merged result replaces edata's data, so the stored form now
								// includes the autocompleted values.
								data = MiscUtil.propertiesToData(properties);
								edata.setData(data);
							} catch (Exception ex)
							{
								logger.log(Level.WARNING, "Failed load data from eformdata " + edata, ex);
							}
						}
					} catch (Exception ex) {
						logger.log(Level.WARNING, "Failed load data from eformdata " + edata, ex);
					}
				}
			}
			else // Completely new
			{
				// For a new form the autocompleted inputs are copied whole into properties. Every
				// non-blank String value is then recorded as auto, including any value inputs held
				// before autocompletion.
				if(XEformType.CRDS.equals(edata.getForm().getType())) {
					EFormAutoCompleteCrds autocomplete = new EFormAutoCompleteCrds(patient);
					autocomplete.setProperties(inputs);
					autocomplete.autoComplete();

					properties = new Properties();
					properties.putAll(inputs);

					data = MiscUtil.propertiesToData(properties);
					edata.setData(data);

					try
					{
						for (Map.Entry<Object, Object> entry : properties.entrySet())
						{
							Object valueO = entry.getValue();
							if (valueO instanceof String)
							{
								String value = (String) valueO;
								if (StringUtils.isNotBlank(value) && entry.getKey() instanceof String)
								{
									auto.add((String) entry.getKey());
								}
							}
						}
					} catch (Exception ex)
					{
						logger.log(Level.WARNING, "Failed load data from eformdata " + edata, ex);
					}
				} else {					
					// Same flow as the CRDS branch, with EFormAutoCompleteAll given inputs
					// directly.
					EFormAutoCompleteAll autocomplete = new EFormAutoCompleteAll(patient);
					autocomplete.setProperties(inputs);
					autocomplete.autoComplete();

					properties = new Properties();
					properties.putAll(inputs);

					data = MiscUtil.propertiesToData(properties);
					edata.setData(data);
					
					try
					{
						for (Map.Entry<Object, Object> entry : properties.entrySet())
						{
							Object valueO = entry.getValue();
							if (valueO instanceof String)
							{
								String value = (String) valueO;
								if (StringUtils.isNotBlank(value) && entry.getKey() instanceof String)
								{
									auto.add((String) entry.getKey());
								}
							}
						}
					} catch (Exception ex)
					{
						logger.log(Level.WARNING, "Failed load data from eformdata " + edata, ex);
					}
				}
			}


			// Ids are collected only from containers marked extracted. A parse failure is
			// swallowed, leaving meta with whatever was added before it.
			if (StringUtils.isNotBlank(edata.getMetaData())) {

				try {

					List<MetaDataContainer> mData = MetaDataContainer.extractMetaDataFrom(edata.getMetaData());
					for (MetaDataContainer mdc : mData) {
						if (mdc.extracted) {
							meta.add(mdc.metaData.id);
						}
					}
				} catch (Exception e) {
					//Unreadable metadata is ignored
				}
			}
			// Set whenever edata is present; it becomes "[]" when no properties were loaded.
			jsonProperties = propertiesToString(properties != null ? properties : new Properties());
		}
	}
}
