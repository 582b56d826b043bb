// Stand-in for Umeng push's message (com.umeng.message.entity.UMessage), not served by any registry:
// the app reads none of its fields.
package com.umeng.message.entity;

/**
 * Has no fields; Umeng's carries title, text and extras.
 */
public class UMessage {
}
