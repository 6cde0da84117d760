// Stand-in for the maker's flatbuffers builder (ms.u), not the real library: hands on to
// flatbuffers-java's FlatBufferBuilder (a = createString, h = finish; sizedByteArray() as is).
package ms.u;

import com.google.flatbuffers.FlatBufferBuilder;

public class a_2 extends FlatBufferBuilder {
    public int a(String s) {
        return createString(s);
    }

    public void h(int root) {
        finish(root);
    }
}
