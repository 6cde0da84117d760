// Stand-in for the maker's prop-config library (ms.cm), not the real library: key=value lines read
// from the app's assets file, then from the same name in the app's files dir, where a
// remote-config service would put an update; the later value wins, a missing key gives the default.
package ms.cm;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePropConfig {
    private final Map<String, String> mValues = new HashMap<>();

    public BasePropConfig(Context context, String propFileName) {
        try (InputStream in = context.getAssets().open(propFileName)) {
            read(in);
        } catch (IOException e) {
        }
        File update = new File(context.getFilesDir(), propFileName);
        if (update.exists()) {
            try (InputStream in = new FileInputStream(update)) {
                read(in);
            } catch (IOException e) {
            }
        }
    }

    private void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                mValues.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public String get(String key, String defValue) {
        String value = mValues.get(key);
        return value != null ? value : defValue;
    }

    public int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(get(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        try {
            return Long.parseLong(get(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
