package com.bradevo.inframeeting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Sends an invite through the KakaoTalk messenger: a plain-text ACTION_SEND addressed to its
 * package. Usable only when an installed activity takes that intent.
 */
public class uKakaoLink {
	private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

	private final Activity fActivity;

	public uKakaoLink(Activity xActivity) {
		fActivity = xActivity;
	}

	private static Intent sendIntent(String xText) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(KAKAOTALK_PACKAGE)
			.putExtra(Intent.EXTRA_TEXT, xText);
	}

	public boolean isAvailableIntent() {
		return !fActivity.getPackageManager().queryIntentActivities(sendIntent(""), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Sends xText and the invite message xMessage as one text; the app fields and the encoding are
	 * not needed, since the intent carries the text itself.
	 */
	public void openKakaoLink(Activity xActivity, String xMessage, String xText, String xAppId, String xAppVersion, String xAppName, String xEncoding) {
		xActivity.startActivity(sendIntent(xText + "\n" + xMessage));
	}
}
