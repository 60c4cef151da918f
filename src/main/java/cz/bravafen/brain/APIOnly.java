/*
 * Marker annotation for methods, kept only in source and left out of compiled classes.
 */
package cz.bravafen.brain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface APIOnly {
}
