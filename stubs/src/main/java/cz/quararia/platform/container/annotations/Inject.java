// Stand-in for the platform's container module, which this project cannot have.
package cz.quararia.platform.container.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in: marks a field that the container fills with a component.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {

  /** When true, the field stays null where no component is found. */
  boolean optional() default false;
}
