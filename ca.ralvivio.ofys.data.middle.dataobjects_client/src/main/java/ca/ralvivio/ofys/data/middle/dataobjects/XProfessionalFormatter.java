/*
 * Builds display strings for professionals through two overloads, one using first and last name
 * and one using a single name, each optionally followed by the code.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

public class XProfessionalFormatter
{
	public static String format(XProfessionnal professionnal, boolean includeCode)
	{
		if(professionnal == null)
		{
			throw new NullPointerException("professionnal");
		}
		
		String format;
		if(includeCode)
		{
			format = "%s %s %s";
		}
		else
		{
			format = "%s %s";
		}
		
		// When includeCode is false the code is still passed, but String.format ignores extra
		// arguments, so "%s %s" prints only the two names.
		return String.format(format
		        , professionnal.getFirstName()
		        , professionnal.getLastName()
		        , professionnal.getCode()
		);
	}
	
	public static String format(XBaseProfessionnal professionnal, boolean includeCode)
	{
		if(professionnal == null)
		{
			throw new NullPointerException("professionnal");
		}
		
		String format;
		if(includeCode)
		{
			format = "%s (%s)";
		}
		else
		{
			format = "%s";
		}
		
		// For a name "Lab" and code "77", includeCode true gives "Lab (77)" and false gives "Lab".
		return String.format(format
		        , professionnal.getName()
		        , professionnal.getCode()
		);
	}
	
}
