package com.bradevo.encoder;

/**
 * The video encoder of the USB camera's recording; only the type is used (see MediaEncoder).
 */
public class MediaVideoEncoder extends MediaEncoder {
}
