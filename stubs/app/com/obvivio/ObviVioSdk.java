package com.obvivio;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ObviVio VoIP SDK, which can't be had here. It keeps the codec and feature
 * settings it is given. Its licence check stays in force: no licence server can be asked, so every
 * key is refused, register() fails with the reason, and nothing can be called.
 */
public class ObviVioSdk {
	private String mLicenseKey = null;
	private final List<Integer> mAudioCodecs = new ArrayList<>();
	private final List<Integer> mVideoCodecs = new ArrayList<>();
	private boolean mVAD = false;
	private boolean mCNG = false;
	private int mAEC = 0;
	private int mANS = 0;
	private int mAGC = 0;

	public void setLicenseKey(String xKey) { mLicenseKey = xKey; }

	public void clearAudioCodec() { mAudioCodecs.clear(); }

	public void addAudioCodec(int xPayloadType) { mAudioCodecs.add(xPayloadType); }

	public void clearVideoCodec() { mVideoCodecs.clear(); }

	public void addVideoCodec(int xPayloadType) { mVideoCodecs.add(xPayloadType); }

	public void enableVAD(boolean xOn) { mVAD = xOn; }

	public void enableCNG(boolean xOn) { mCNG = xOn; }

	public void enableAEC(int xMode) { mAEC = xMode; }

	public void enableANS(int xMode) { mANS = xMode; }

	public void enableAGC(int xMode) { mAGC = xMode; }

	/**
	 * Registers xUser at the VoIP server xServer:xPort. Returns null once registered, else the
	 * reason it failed. The licence is checked first and always refused, so this never registers.
	 */
	public String register(String xServer, int xPort, String xUser, String xPassword) {
		if (mLicenseKey == null || mLicenseKey.isEmpty())
			return "ObviVio: no license key";
		return "ObviVio: license key refused";
	}

	public boolean isRegistered() { return false; }

	/** Calls xNumber; does nothing while not registered. */
	public void call(String xNumber) {}

	public boolean isAnswered() { return false; }

	public void hangup() {}

	public void unregister() {}
}
