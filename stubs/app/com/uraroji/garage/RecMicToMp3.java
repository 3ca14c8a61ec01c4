package com.uraroji.garage;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the RecMicToMp3 recorder library (not served): records mono 16-bit PCM from the
 * microphone with AudioRecord on a thread of its own and encodes it into an MP3 file with jump3r,
 * a pure-Java LAME (its low-level API: javax.sound.sampled, which its LameEncoder needs, is not on
 * Android). Reports to the handler given to setHandle, as the message's what: MSG_REC_STARTED once
 * the microphone runs, one of the MSG_ERROR_* codes when a step fails, and MSG_REC_STOPPED last,
 * whenever a recording ends, failed or not.
 */
public class RecMicToMp3 {
	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	public static final int MSG_ERROR_CREATE_FILE = 3;
	public static final int MSG_ERROR_REC_START = 4;
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	public static final int MSG_ERROR_WRITE_FILE = 7;
	public static final int MSG_ERROR_CLOSE_FILE = 8;

	private Handler mHandler = null;
	private Recording mRecording = null;

	public void setHandle(Handler xHandler) {
		mHandler = xHandler;
	}

	public synchronized boolean isRecording() {
		return mRecording != null && mRecording.fRun;
	}

	/** Starts recording into the MP3 file xPath at xSampleRate Hz; ignored while one runs. */
	public synchronized void start(String xPath, int xSampleRate) {
		if (isRecording())
			return;
		mRecording = new Recording(xPath, xSampleRate);
		mRecording.start();
	}

	/** Ends the running recording; its thread finishes the file and reports MSG_REC_STOPPED. */
	public synchronized void stop() {
		if (mRecording != null)
			mRecording.fRun = false;
		mRecording = null;
	}

	private void post(int xWhat) {
		Handler oHandler = mHandler;
		if (oHandler != null)
			oHandler.sendEmptyMessage(xWhat);
	}

	private class Recording extends Thread {
		private final String fPath;
		private final int fSampleRate;
		volatile boolean fRun = true;

		Recording(String xPath, int xSampleRate) {
			fPath = xPath;
			fSampleRate = xSampleRate;
		}

		@Override
		public void run() {
			try {
				record();
			} finally {
				fRun = false;
				post(MSG_REC_STOPPED);
			}
		}

		private void record() {
			int nMinBuffer = AudioRecord.getMinBufferSize(fSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (nMinBuffer < 0) {
				post(MSG_ERROR_GET_MIN_BUFFERSIZE);
				return;
			}
			FileOutputStream oOut;
			try {
				oOut = new FileOutputStream(fPath);
			} catch (FileNotFoundException e) {
				post(MSG_ERROR_CREATE_FILE);
				return;
			}
			AudioRecord oRecord = null;
			Mp3Encoder oEncoder = null;
			try {
				oEncoder = new Mp3Encoder(fSampleRate);
				try {
					oRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, fSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, nMinBuffer * 2);
					oRecord.startRecording();
				} catch (RuntimeException e) {
					// no microphone, or no permission for it: the state check below reports it
				}
				if (oRecord == null || oRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					post(MSG_ERROR_REC_START);
					return;
				}
				post(MSG_REC_STARTED);
				short[] aPcm = new short[fSampleRate / 10];
				while (fRun) {
					int nRead = oRecord.read(aPcm, 0, aPcm.length);
					if (nRead < 0) {
						post(MSG_ERROR_AUDIO_RECORD);
						break;
					}
					oOut.write(oEncoder.encode(aPcm, nRead));
				}
				oOut.write(oEncoder.flush());
			} catch (IOException e) {
				post(MSG_ERROR_WRITE_FILE);
			} catch (RuntimeException e) {
				post(MSG_ERROR_AUDIO_ENCODE);
			} finally {
				if (oRecord != null) {
					if (oRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
						oRecord.stop();
					oRecord.release();
				}
				if (oEncoder != null)
					oEncoder.close();
				try {
					oOut.close();
				} catch (IOException e) {
					post(MSG_ERROR_CLOSE_FILE);
				}
			}
		}
	}

	/** Mono 16-bit PCM to MP3 through jump3r's LAME port, wired the way its LameEncoder wires it. */
	private static class Mp3Encoder {
		private final Lame fLame = new Lame();
		private final LameGlobalFlags fFlags;

		Mp3Encoder(int xSampleRate) {
			GainAnalysis ga = new GainAnalysis();
			BitStream bs = new BitStream();
			Presets p = new Presets();
			QuantizePVT qupvt = new QuantizePVT();
			Quantize qu = new Quantize();
			VBRTag vbr = new VBRTag();
			Version ver = new Version();
			ID3Tag id3 = new ID3Tag();
			Reservoir rv = new Reservoir();
			Takehiro tak = new Takehiro();
			MPGLib mpg = new MPGLib();
			Interface intf = new Interface();
			Common common = new Common();
			fLame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
			bs.setModules(ga, mpg, ver, vbr);
			id3.setModules(bs, ver);
			p.setModules(fLame);
			qu.setModules(bs, rv, qupvt, tak);
			qupvt.setModules(tak, rv, fLame.enc.psy);
			rv.setModules(bs);
			tak.setModules(qupvt);
			vbr.setModules(fLame, bs, ver);
			mpg.setModules(intf, common);
			intf.setModules(vbr, common);

			fFlags = fLame.lame_init();
			fFlags.num_channels = 1;
			fFlags.in_samplerate = xSampleRate;
			fFlags.mode = MPEGMode.MONO;
			id3.id3tag_init(fFlags);
			fFlags.write_id3tag_automatic = false;
			if (fLame.lame_init_params(fFlags) < 0)
				throw new IllegalArgumentException("lame_init_params");
		}

		/** The MP3 bytes for xCount samples; LAME's failure throws. */
		byte[] encode(short[] xPcm, int xCount) {
			int[] aPcm = new int[xCount];
			for (int i = 0; i < xCount; i++)
				aPcm[i] = xPcm[i] << 16;
			byte[] aOut = new byte[xCount * 5 / 4 + 7200];
			int nLen = fLame.lame_encode_buffer_int(fFlags, aPcm, aPcm, xCount, aOut, 0, aOut.length);
			if (nLen < 0)
				throw new IllegalStateException("lame_encode_buffer " + nLen);
			return Arrays.copyOf(aOut, nLen);
		}

		byte[] flush() {
			byte[] aOut = new byte[7200];
			int nLen = fLame.lame_encode_flush(fFlags, aOut, 0, aOut.length);
			return Arrays.copyOf(aOut, Math.max(nLen, 0));
		}

		void close() {
			fLame.lame_close(fFlags);
		}
	}
}
