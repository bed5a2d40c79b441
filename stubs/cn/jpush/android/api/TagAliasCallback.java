/*
 * Stand-in for the JPush Android client's cn.jpush.android.api.TagAliasCallback (the JPush client is
 * not served on Maven Central): the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0 is success; any other code names the failure (see JPushInterface). */
	void gotResult(int code, String alias, Set<String> tags);
}
