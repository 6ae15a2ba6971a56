/*
 * Stand-in for UMeng update's UpdateResponse (com.umeng.update). The stand-in never has a new
 * version to describe, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
