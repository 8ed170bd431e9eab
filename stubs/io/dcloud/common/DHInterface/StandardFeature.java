// Stand-in for the HTML5+ runtime, which loads this plug-in and can't be had here: the base class
// of a feature. The runtime creates the feature and gives it the application context.
package io.dcloud.common.DHInterface;

import android.content.Context;

public class StandardFeature {

    public Context mApplicationContext;
}
