/*
 * Stand-in for afinal's view-injection annotation (net.tsz.afinal). Only the elements the app uses.
 * The injection itself is the app's own code (com.zenrovel.base.ViewUtil).
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** id of the view to bind */
	int id();

	/** name of a public method(View) of the injected object to call on click */
	String click() default "";
}
