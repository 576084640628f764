/*
 * Stand-in for RongCloud IM's MessageContent (the SDK is not served here): the body of a message.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
