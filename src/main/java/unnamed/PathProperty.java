/*
 * Animatable float property that maps a fraction of a Path's length to a point on the path and
 * passes that point to a wrapped PointF property. get returns the last fraction that was set, not
 * a value read back from the target.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

public class PathProperty<T> extends Property<T, Float> {

  public final Property<T, PointF> property;
  public final PathMeasure pathMeasure;
  public final float pathLength;
  public final float[] position = new float[2];
  public final PointF point = new PointF();
  public float fraction;

  public PathProperty(Property<T, PointF> property, Path path) {
    super(Float.class, property.getName());
    this.property = property;
    // Passing false measures the path as drawn, without adding a closing segment.
    pathMeasure = new PathMeasure(path, false);
    pathLength = pathMeasure.getLength();
  }

  @Override
  public Float get(T object) {
    return fraction;
  }

  @Override
  public void set(T object, Float value) {
    fraction = value;
    // For a path 200 long, a value of 0.25 reads the position 50 units along. Passing null skips
    // computing the tangent.
    pathMeasure.getPosTan(fraction * pathLength, position, null);
    point.x = position[0];
    point.y = position[1];
    // The same PointF instance is passed on every call, so the wrapped property must not keep a
    // reference to it.
    property.set(object, point);
  }
}
