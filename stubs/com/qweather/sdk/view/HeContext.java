// Stand-in for the QWeather SDK (not the real library): the application context QWeather's calls set.
package com.qweather.sdk.view;

import android.content.Context;

public class HeContext {
    public static Context context;
}
