// Stand-in for the platform's container module, which this project cannot have.
package cz.quararia.platform.container.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in: marks a class as a component of the container.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UESComponent {

  /** The component's name. */
  String value() default "";
}
