package ca.ralvivio.ofys.data.middle.dataobjects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a data object that is bookkeeping (modification status, tag, listeners), not
 * data: field-by-field processing (serialisation, comparison, printing) skips it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcludeField {
}
