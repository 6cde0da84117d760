// Compile-only stand-in, not the support library: exists only so javac can resolve Glide 3.7.0's
// Glide.with(FragmentActivity) overload; the SDK never uses it and it is left out of the jar.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
