/*
 * Calls public no-argument methods by name through reflection, either one method or a chain where
 * each result receives the next call, and checks whether a public method exists. A null target
 * gives null or false, while any other reflection failure is rethrown wrapped in a
 * RuntimeException.
 */
package ca.ralvivio.ofys.util;

public final class MethodUtil {

    public static Object invoke(Object obj, String method) throws RuntimeException
    {
        if (obj == null)
        {
            return null;
        }
        try
        {
            return obj.getClass().getMethod(method).invoke(obj);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static Object invoke(Object obj, String... methods) throws RuntimeException
    {
        if (obj == null)
        {
            return null;
        }
        try
        {
        	Object current = obj;
        	// Stops as soon as a call returns null, so the chain getA, getB yields null instead of
        	// failing when getA returns null.
        	for (int i = 0; current != null && i < methods.length; i++)
        	{
        		current = current.getClass().getMethod(methods[i]).invoke(current);
        	}
        	return current;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static Object invoke2(Object obj, String methods) throws RuntimeException
    {
        // Turns "getA().getB()" into the names getA and getB: dots are removed, then the text is
        // split on each "()", and split drops the trailing empty element.
        String[] methodNames = methods.replace(".", "").split("\\(\\)");
        return invoke(obj, methodNames);
    }
    
    public static boolean hasMethod(Object obj, String method, Class<?> ... parameterTypes) throws RuntimeException
    {
        if (obj == null  || method == null)
        {
            return false;
        }
        try
        {
        	obj.getClass().getMethod(method, parameterTypes);
            return true;
        }
        catch (NoSuchMethodException e)
        {
        	return false;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
