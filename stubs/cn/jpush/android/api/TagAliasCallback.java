// Stand-in for the push service SDK's alias callback.
package cn.jpush.android.api;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias);
}
