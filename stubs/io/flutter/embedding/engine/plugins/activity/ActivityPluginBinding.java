// Stand-in for Flutter's embedding (not served by any registry): the activity that the
// engine runs in, handed to an ActivityAware plug-in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Only gives the activity; Flutter's also registers listeners.
 */
public class ActivityPluginBinding {
  private final Activity activity;

  public ActivityPluginBinding(Activity activity) {
    this.activity = activity;
  }

  public Activity getActivity() {
    return activity;
  }
}
