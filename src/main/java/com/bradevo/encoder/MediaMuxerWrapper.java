package com.bradevo.encoder;

/**
 * The muxer of the USB camera's recording; only the type is used (see MediaEncoder).
 */
public class MediaMuxerWrapper {
}
