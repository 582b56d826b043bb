// Stand-in for Umeng push's obfuscated class com.umeng.message.proguard.k, not served by any registry:
// only its exception type e, which the alias calls declare.
package com.umeng.message.proguard;

public class k {
	public static class e extends Exception {
	}
}
