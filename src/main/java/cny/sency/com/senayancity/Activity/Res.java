package cny.sency.com.senayancity.Activity;

import android.content.res.Resources;

/**
 * The Resources that Home hands out: the activity's own, unchanged.
 */
public class Res extends Resources {

    public Res(Resources original) {
        super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
    }
}
