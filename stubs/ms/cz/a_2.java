// Stand-in for the maker's request library (ms.cz), not the real library: an okhttp3 request body
// that knows its server URL and the module name it is sent for.
package ms.cz;

import okhttp3.RequestBody;

public abstract class a_2 extends RequestBody {
    public abstract String getServerUrl();

    public abstract String getModuleName();
}
