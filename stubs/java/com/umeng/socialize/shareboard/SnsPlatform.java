// Stand-in for Umeng social (com.umeng.socialize.shareboard.SnsPlatform), not served by any registry:
// the share board entry passed to ShareBoardlistener.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
