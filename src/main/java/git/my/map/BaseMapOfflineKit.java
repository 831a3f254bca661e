/*
 * Stores the update callback set through setCallback for subclasses.
 */
package git.my.map;

public abstract class BaseMapOfflineKit implements IMapOfflineKit{

  protected Callback mCallback;

  @Override
  public void setCallback(Callback callback) {
    mCallback = callback;
  }
}
