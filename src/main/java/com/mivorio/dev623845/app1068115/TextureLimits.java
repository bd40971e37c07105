/*
 * Static caps read by ThumbnailTask and CaptionManager.decode; a change applies to decodes started
 * afterwards.
 */
package com.mivorio.dev623845.app1068115;

/**
 * The largest bitmap a canvas takes. Until MaxTextureSizeLinearLayout records the device's own on
 * its first hardware draw, they hold 2048, the size every device guarantees.
 */
final class TextureLimits {
    static int maxBitmapWidth = 2048;
    static int maxBitmapHeight = 2048;

    private TextureLimits() {
    }
}
