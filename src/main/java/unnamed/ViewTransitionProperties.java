/*
 * ViewHelperBase implementation that calls View's transition-specific methods directly. Alpha and
 * visibility go through the transition values, and the view itself maps matrices to global or
 * local coordinates.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

public class ViewTransitionProperties extends ViewHelperBase {
  @Override
  public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
    view.setLeftTopRightBottom(left, top, right, bottom);
  }

  @Override
  public void setAlpha(View view, float alpha) {
    // Changes the transition alpha, which is kept apart from the view's normal alpha, so
    // setAlpha's value is left unchanged.
    view.setTransitionAlpha(alpha);
  }

  @Override
  public float getAlpha(View view) {
    return view.getTransitionAlpha();
  }

  @Override
  public void setVisibility(View view, int visibility) {
    view.setTransitionVisibility(visibility);
  }

  @Override
  public void getMatrixToGlobal(View view, Matrix matrix) {
    view.transformMatrixToGlobal(matrix);
  }

  @Override
  public void getMatrixToLocal(View view, Matrix matrix) {
    view.transformMatrixToLocal(matrix);
  }
}
