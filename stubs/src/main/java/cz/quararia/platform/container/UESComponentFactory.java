// Stand-in for the platform's container module, which this project cannot have.
package cz.quararia.platform.container;

import cz.quararia.platform.container.annotations.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javax.annotation.PostConstruct;

/**
 * Stand-in for the platform's container: creates a new component at each call. The classes of a
 * type are those that {@code META-INF/services/<type>} lists; a concrete class that none lists is
 * created itself. Fields with either {@code @Inject} are filled, a {@code List<X>} with every
 * component of X, then each {@code @PostConstruct} method runs.
 */
public final class UESComponentFactory {

  private UESComponentFactory() {
  }

  /**
   * Creates the first component of the type.
   *
   * @param aType the type
   * @return a new component
   * @throws IllegalStateException when there is none
   */
  public static <T> T getComponent(Class<T> aType) {
    List<T> components = getComponents(aType);
    if (components.isEmpty()) {
      throw new IllegalStateException("No component of type " + aType.getName());
    }
    return components.get(0);
  }

  private static <T> List<T> getComponents(Class<T> aType) {
    List<T> result = new ArrayList<T>();
    for (T component : ServiceLoader.load(aType)) {
      result.add(component);
    }
    try {
      if (result.isEmpty() && !aType.isInterface()
          && !Modifier.isAbstract(aType.getModifiers())) {
        result.add(aType.getDeclaredConstructor().newInstance());
      }
      for (T component : result) {
        inject(component);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create a component of type " + aType.getName(), e);
    }
    return result;
  }

  private static void inject(Object aComponent) throws ReflectiveOperationException {
    for (Field field : aComponent.getClass().getDeclaredFields()) {
      Inject inject = field.getAnnotation(Inject.class);
      if (inject == null && !field.isAnnotationPresent(javax.inject.Inject.class)) {
        continue;
      }
      field.setAccessible(true);
      if (field.getType() == List.class) {
        ParameterizedType listType = (ParameterizedType) field.getGenericType();
        field.set(aComponent, getComponents((Class<?>) listType.getActualTypeArguments()[0]));
      } else {
        List<?> components = getComponents(field.getType());
        if (!components.isEmpty()) {
          field.set(aComponent, components.get(0));
        } else if (inject == null || !inject.optional()) {
          throw new IllegalStateException("No component of type " + field.getType().getName());
        }
      }
    }
    for (Method method : aComponent.getClass().getDeclaredMethods()) {
      if (method.isAnnotationPresent(PostConstruct.class)) {
        method.setAccessible(true);
        method.invoke(aComponent);
      }
    }
  }
}
