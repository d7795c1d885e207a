/*
 * Stand-in for the JPush (JiGuang push) SDK's cn.jpush.android.api.TagAliasCallback: the answer to
 * setAlias/setTags. responseCode 0 is success; the alias and tags that were set come back.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
