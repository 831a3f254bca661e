/*
 * Contract for a map provider: the host forwards its lifecycle calls, sets styling and zoom, loads
 * a point list for traces, then moves along it or marks single points.
 */
package git.my.map;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

public interface IMapKit {

  boolean isAvailable();

  void onCreate(Context context, Bundle state);

  void onResume();

  void onPause();

  void setTraceIcon(int id);

  void setMarkerIcon(int id);

  void onDestroy();

  void setMaxAndMinZoom(float max, float min);

  void setTracesColor(int color);

  void addTrace(List<MapLocation> traces);

  void removeTrace();

  void trace(int max,int value,OnMapLocationCallback c);

  void mark(MapLocation l);

  ViewGroup getContainer();
}
