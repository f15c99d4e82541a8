// Stand-in for the push service SDK's alias callback, with the obfuscated name the app uses.
package cn.jpush.android.b;

public interface h {
    void gotResult(int responseCode, String alias);
}
