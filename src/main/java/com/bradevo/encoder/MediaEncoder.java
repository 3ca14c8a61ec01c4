package com.bradevo.encoder;

/**
 * Base type of the USB camera's recording encoders. Recording is not reachable in this app
 * (uUsbcam_UVC never creates a muxer or encoder), so only the type is used.
 */
public abstract class MediaEncoder {
}
