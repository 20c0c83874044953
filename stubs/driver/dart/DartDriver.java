// Plays the Dart side of the Flutter app (the Flutter host's part, a stand-in): Robolectric starts
// the app from its manifest and launches MainActivity, then this driver runs a script file
// (-Dscript=...), one command a line, and prints each reply, each call the platform side makes to
// Dart, and a platform view's view tree:
//   call <channel> <method> <json args>   a method call from Dart
//   view <viewType> <json params>         a platform view made and shown, its view tree printed
//   dispose                               the newest shown platform view taken away and disposed
//   intent <json>                         {"activity": class (default MainActivity), "data": uri, "extras": {..}}
//   wait <ms>                             time passes (real time and the main looper's clock)
//   click <view id name>                  a tap on the view with that id: in the dialog on top, else
//                                         the newest activity that has it
//   screen                                the view tree of the dialog on top, else of the newest activity
// Lines starting with # are comments. The ad-server stand-in is started first.
package dart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import fm.qingting.xiaohe.MainActivity;
import fm.qingting.xiaohe.MainApplication;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DartDriver {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private final List<PlatformView> shownViews = new ArrayList<>();
    /** Each activity started for a result, and the activity that gets its result when it finishes. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        run(Files.readAllLines(Paths.get(script)));
    }

    /** Runs the script's lines and gives back all that was printed. */
    public List<String> run(List<String> lines) throws Exception {
        adserver.AdServer.start();
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), null);
        FlutterEngine engine = ((MainApplication) RuntimeEnvironment.getApplication()).flutterEngine();
        // Every call the app makes to Dart is printed. When a reply is expected, it is answered
        // with success(null), whatever the method. In Flutter, the Dart handler's own return value
        // comes back instead, or notImplemented when Dart has no handler on that channel.
        engine.getDartExecutor().setDartSide((channel, call, reply) -> {
            print("dart <- " + channel + " " + call.method + " " + toJson(call.arguments));
            if (reply != null) {
                reply.success(null);
            }
        });
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            String[] parts = line.split("\\s+", 4);
            switch (parts[0]) {
                case "call":
                    call(engine, parts[1], parts[2], parts.length > 3 ? fromJson(new JSONTokener(parts[3]).nextValue()) : null);
                    break;
                case "view":
                    String[] view = line.split("\\s+", 3);
                    showView(engine, view[1], view.length > 2 ? fromJson(new JSONObject(view[2])) : null);
                    break;
                case "dispose":
                    PlatformView shown = shownViews.remove(shownViews.size() - 1);
                    ((ViewGroup) shown.getView().getParent()).removeView(shown.getView());
                    shown.dispose();
                    break;
                case "intent":
                    intent(new JSONObject(line.substring(6).trim()));
                    break;
                case "wait":
                    waitFor(Long.parseLong(parts[1]));
                    break;
                case "click":
                    click(parts[1]);
                    break;
                case "screen":
                    printTree(shownRoots().get(0), "");
                    break;
                default:
                    print("unknown command: " + parts[0]);
            }
        }
        return output;
    }

    private void call(FlutterEngine engine, String channel, String method, Object args) {
        engine.getDartExecutor().callFromDart(channel, new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print("reply " + method + ": success " + toJson(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print("reply " + method + ": error " + errorCode + " " + errorMessage + " " + errorDetails);
            }

            @Override
            public void notImplemented() {
                print("reply " + method + ": notImplemented");
            }
        });
        settle();
    }

    private void showView(FlutterEngine engine, String viewType, Object params) {
        Activity activity = controllers.get(0).get();
        PlatformView view = engine.getPlatformViewRegistry().createView(activity, viewType, params);
        if (view == null) {
            print("no view factory for " + viewType);
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The view goes straight into the activity's content at 1080 pixels wide, with its height
        // wrapping its content. In Flutter, the Dart widget's layout gives a platform view its
        // size.
        content.addView(view.getView(), new FrameLayout.LayoutParams(1080, ViewGroup.LayoutParams.WRAP_CONTENT));
        shownViews.add(view);
        settle();
        printTree(view.getView(), "");
    }

    private void click(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (View root : shownRoots()) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                print("clicked " + idName + ": " + view.performClick());
                settle();
                return;
            }
        }
        print("no shown view " + idName);
    }

    /** The content of the dialog on top, then of each activity still running, newest first. */
    private List<View> shownRoots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.findViewById(android.R.id.content));
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isFinishing()) {
                roots.add(controllers.get(i).get().findViewById(android.R.id.content));
            }
        }
        return roots;
    }

    private void intent(JSONObject json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = json.optString("activity", MainActivity.class.getName());
        Intent intent = new Intent().setClassName(app, name.contains(".") ? name : "fm.qingting.xiaohe." + name);
        if (json.has("data")) {
            intent.setData(Uri.parse(json.getString("data")));
        }
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, extras.getString(key));
            }
        }
        // An intent for an activity class that is still running goes to that activity as a new
        // intent followed by a resume, as a singleTop or singleTask launch mode would do.
        // Android's standard launch mode would create a new instance instead.
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity running = controller.get();
            if (running.getClass().getName().equals(intent.getComponent().getClassName()) && !running.isFinishing()) {
                controller.newIntent(intent).resume();
                settle();
                return;
            }
        }
        launch(intent, null);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity requester) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        print("started " + cls.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (requester != null) {
            resultTo.put(controller.get(), requester);
        }
        controllers.add(controller.setup());
        settle();
    }

    private void waitFor(long ms) {
        for (long waited = 0; waited < ms; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /**
     * Runs what the main looper holds, launches each activity that the app started, and hands the
     * result of a finished activity that was started for one to the newest activity running when it
     * was started, as Android does (there, or in the fragment that asked).
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult request = shadowOf(controllers.get(0).get()).getNextStartedActivityForResult();
            try {
                launch(started, request.requestCode >= 0 ? newestRunning() : null);
            } catch (Exception e) {
                print("could not start " + started + ": " + e);
            }
        }
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                print("finished " + activity.getClass().getSimpleName());
                Activity requester = resultTo.remove(activity);
                if (requester != null && !requester.isDestroyed()) {
                    shadowOf(requester).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                    settle();
                    return;
                }
            }
        }
    }

    private Activity newestRunning() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isFinishing()) {
                return controllers.get(i).get();
            }
        }
        return null;
    }

    private void printTree(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        print(line.toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String toJson(Object value) {
        Object json = JSONObject.wrap(value);
        return (json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json)).replace("\\/", "/");
    }
}
