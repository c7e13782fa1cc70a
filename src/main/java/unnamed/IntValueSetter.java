/*
 * Integer ValueSetter adding primitive-int setValue and a fluent withValue.
 */
package unnamed;

public interface IntValueSetter extends ValueSetter<Integer> {
  void setValue(int value);

  IntValueSetter withValue(int value);
}
