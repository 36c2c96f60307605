// Stand-in for Flutter's embedding (not served by any registry): a plug-in that the
// engine attaches to and detaches from the activity that hosts it.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

  void onAttachedToActivity(ActivityPluginBinding binding);

  void onDetachedFromActivityForConfigChanges();

  void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

  void onDetachedFromActivity();
}
