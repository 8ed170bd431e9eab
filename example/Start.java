// The start: plays the HTML5+ runtime's part, under Robolectric as the Android host. It reads the
// features registered in assets/data/dcloud_properties.xml, and runs the calls file given as
// -Dcalls=FILE, one call a line: FEATURE METHOD [JSON arguments], e.g. Safe sign ["data","key"].
// It prints what each call returns or throws and what reaches the webview, and starts each
// activity that a call starts.
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.feature.internal.sdk.SDK;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // As on a device, a file that holds no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IWebview webview = new IWebview() {
            public void evalJS(String js) {
                System.out.println("  webview: " + js);
            }

            public Context getContext() {
                return activity;
            }

            public Activity getActivity() {
                return activity;
            }
        };
        SDK.obtainAllIWebview().add(webview);

        Map<String, String> registered = new HashMap<String, String>();
        NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(app.getAssets().open("data/dcloud_properties.xml")).getElementsByTagName("feature");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            registered.put(entry.getAttribute("name"), entry.getAttribute("value"));
        }

        Map<String, StandardFeature> features = new HashMap<String, StandardFeature>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2) {
                continue;
            }
            System.out.println(line.trim());
            try {
                if (!features.containsKey(call[0])) {
                    StandardFeature feature = (StandardFeature) Class.forName(registered.get(call[0])).getDeclaredConstructor().newInstance();
                    feature.mApplicationContext = app;
                    features.put(call[0], feature);
                }
                StandardFeature feature = features.get(call[0]);
                Object result = feature.getClass().getMethod(call[1], IWebview.class, JSONArray.class)
                        .invoke(feature, webview, new JSONArray(call.length > 2 ? call[2] : "[]"));
                System.out.println("  returns: " + result);
            } catch (InvocationTargetException e) {
                System.out.println("  throws: " + e.getCause());
            } catch (Exception e) {
                System.out.println("  fails: " + e);
            }
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                System.out.println("  started: " + started.toUri(0));
            }
        }
    }
}
