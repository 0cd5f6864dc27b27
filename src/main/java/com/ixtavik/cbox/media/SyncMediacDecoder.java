/*
 * Declares a public class in the media package that has no members.
 */
package com.ixtavik.cbox.media;

public class SyncMediacDecoder {
}
