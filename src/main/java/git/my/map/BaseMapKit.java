/*
 * Shared map kit state: addTrace and removeTrace replace the stored points, and trace(max, value,
 * c) picks the point at value/max of the list, reports it to the callback, then passes it to the
 * subclass.
 */
package git.my.map;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMapKit implements IMapKit{

  protected MapLocation mLocation;
  protected List<MapLocation> mLocations;
  protected int mTracesColor = R.color.traces_color;
  protected ViewGroup mContainer;
  protected boolean mTracesMove;

  @Override
  public ViewGroup getContainer() {
    return mContainer;
  }

  @Override
  public void setTracesColor(int color) {
    mTracesColor = color;
  }

  @Override
  public void addTrace(List<MapLocation> traces) {
    if (mLocations == null) {
      mLocations = new ArrayList<>();
    }
    // Copies the points, so later edits to the caller's list leave the trace unchanged.
    mLocations.clear();
    mLocations.addAll(traces);
    mTracesMove = true;
  }

  @Override
  public void removeTrace() {
    if (mLocations != null) {
      mLocations.clear();
    }
    mTracesMove = true;
  }

  @Override
  public void trace(int max,int value,OnMapLocationCallback c) {
    if (mLocations == null || mLocations.isEmpty()) return;

    // The long product avoids int overflow. With 10 points, value 50 and max 100 the index is 5;
    // value equal to max gives 10, which is skipped.
    int index = (int) ((long) mLocations.size() * value / max);
    if (index < mLocations.size()) {
      MapLocation l = mLocations.get(index);
      if (c != null) {
        c.onMapLocation(this,l);
      }
      trace(l, index);
    }
  }

  protected abstract void trace(MapLocation l,int i);
}
