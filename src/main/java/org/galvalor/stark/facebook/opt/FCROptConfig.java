package org.galvalor.stark.facebook.opt;

import android.content.Context;

import ms.cm.BasePropConfig;

public class FCROptConfig extends BasePropConfig {
    private static volatile FCROptConfig INSTANCE;

    public static final String REMOTE_CONFIG_NAME = "stark_f_opt.prop";

    private FCROptConfig(Context context) {
        super(context, REMOTE_CONFIG_NAME);
    }

    public static FCROptConfig getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (FCROptConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FCROptConfig(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public static void reload(Context context) {
        synchronized (FCROptConfig.class) {
            INSTANCE = new FCROptConfig(context.getApplicationContext());
        }
    }

    public boolean isEnableFROpt() {
        int enable = getInt("fr.opt" + ".e", 0);
        return enable > 0;
    }

    public long getFROptTime() {
        long ms = getLong("fr.opt" + ".ms", 2000L);
        if (ms < 0) {
            ms = 2000L;
        }
        return ms;
    }

    public long getFCDMS(String id) {
        long ms = getLong(id + "_FC_D_MS", 0L);
        if (ms < 0) {
            ms = 1 * 1000L;
        }
        return ms;
    }
}
