// Stand-in for the maker's request library (ms.da), not the real library: turns a server response
// into a parsed result.
package ms.da;

import okhttp3.Response;

import org.zeus.k;

public abstract class a_2<T> {
    public abstract k<T> parser(Response response);
}
