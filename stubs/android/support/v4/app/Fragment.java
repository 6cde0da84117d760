// Compile-only stand-in, not the support library: exists only so javac can resolve Glide 3.7.0's
// Glide.with(Fragment) overload; the SDK never uses it and it is left out of the jar.
package android.support.v4.app;

public class Fragment {
}
