// Stand-in for Firebase's deferred provider interface, written for this project: the SDK is not
// served.
package x4;

public interface Deferred<T> {
    T get();
}
