/*
 * Pins the S_Define rules that the meeting code depends on, using only static calls.
 * parseImageData splits a frame into header fields and image bytes, and the invite builders' links
 * must give back room, password and inviter. The member-list setters keep gWhoIdNameList and the
 * face panel in step. S_Define keeps this state in statics, so tearDown resets it after every test
 * to keep tests independent.
 */
package com.bradevo.inframeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TableLayout;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/** Rules of S_Define the meeting jobs rest on: screen-frame headers, invite links, the member map. */
@RunWith(RobolectricTestRunner.class)
public class S_DefineTest {
	private static final String X = S_Constant.x01;
	private static final String W = S_Constant.w01;
	/**
	 * Begins with 0xFF 0xD8 and ends with 0xFF 0xD9, and carries ',' and '?', characters the
	 * headers also use; every parse below must return these bytes unchanged.
	 */
	private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, ',', '?', (byte) 0xFF, (byte) 0xD9};

	/**
	 * Wraps the header and image bytes into one buffer and asserts that the returned image equals
	 * xExpected. It also asserts that the buffer's reader index is still 0 afterwards, then
	 * returns the filled-in info for field checks.
	 */
	private static S_Define.BitMapInfo parse(String xHeader, byte[] xImage, byte[] xExpected) {
		ChannelBuffer oFrame = ChannelBuffers.wrappedBuffer(xHeader.getBytes(), xImage);
		S_Define.BitMapInfo oInfo = new S_Define.BitMapInfo("");
		assertArrayEquals(xExpected, S_Define.parseImageData(oFrame, oInfo));
		assertEquals(0, oFrame.readerIndex());
		return oInfo;
	}

	@Test
	public void parseImageDataReadsEachHeaderTheSendersBuild() {
		// A type character, then the whoId digits, then X; this header carries no size, so xWidth
		// keeps its default of 0.
		S_Define.BitMapInfo oInfo = parse("*" + 17 + X, JPEG, JPEG);
		assertEquals("*", oInfo.xType);
		assertEquals(17, oInfo.xWhoID);
		assertEquals(0, oInfo.xWidth);

		oInfo = parse("@" + 5 + X, JPEG, JPEG);
		assertEquals("@", oInfo.xType);
		assertEquals(5, oInfo.xWhoID);

		// a region of a still image, built as S_ThreadImage does
		String cTrail = String.format("%d,%d,%d,%d,%d,%d,%d,%d", 3, 9, 800, 600, 10, 20, 300, 200);
		// cTrail is "3,9,800,600,10,20,300,200" (25 characters), so the header reads
		// "?H25,3,9,800,600,10,20,300,200?B". The second field becomes xWhoID 9, and the rest give
		// the 800x600 size and the 300x200 region at left 10, top 20.
		oInfo = parse("?H" + cTrail.length() + "," + cTrail + "?B", JPEG, JPEG);
		assertSame("?", oInfo.xType);	// S_ThreadView compares with ==
		assertEquals(9, oInfo.xWhoID);
		assertEquals(800, oInfo.xWidth);
		assertEquals(600, oInfo.xHeight);
		assertEquals(10, oInfo.xLeft);
		assertEquals(20, oInfo.xTop);
		assertEquals(300, oInfo.xW);
		assertEquals(200, oInfo.xH);

		// end of a stream: the header alone
		oInfo = parse("?", new byte[0], new byte[0]);
		assertEquals("?", oInfo.xType);
		// With no id in the header, xWhoID comes back as -1.
		assertEquals(-1, oInfo.xWhoID);
	}

	@Test
	public void inviteLinksGiveBackRoomPasswordAndInviter() {
		// Name, room and password contain '#', '&', '=', '?' and spaces, so each field must
		// survive escaping in the link.
		String cSms = S_Define.getInviteUrlforSMS("1", "Kim #1&co", "ISEEUSEE", "Room a=b?", "p w&d");
		// The room comes back prefixed with its domain and a dot.
		assertEquals("ISEEUSEE.Room a=b?", S_Define.getRoomNameFromInviteUrl(cSms));
		assertEquals("p w&d", S_Define.getRoomPassFromInviteUrl(cSms));
		assertEquals("Kim #1&co", S_Define.getRoomBossFromInviteUrl(cSms));
		// S_ActivitySMSstart takes the first character after the first "=" as the urgent flag
		assertEquals("1", S_MjUtil.firstChar(S_MjUtil.rightOf(cSms, "=")));

		// opened as a link, S_ActivityMain reads room and pass from the query
		Uri oLink = Uri.parse(S_Define.getInviteUrlforKAKAO("2", "Kim", "ISEEUSEE", "Room a=b?", "p w&d"));
		assertEquals("ISEEUSEE.Room a=b?", oLink.getQueryParameter("room"));
		assertEquals("p w&d", oLink.getQueryParameter("pass"));
	}

	@After
	public void tearDown() {
		// These statics outlive the test in the same JVM; clearing them keeps memberListFills...
		// from leaking into the other tests.
		S_Define.gOtherFacePanel = null;
		S_Define.gMainActivity = S_Define.gTopActivity = null;
		S_Define.gWhoIdNameList.clear();
	}

	@Test
	public void memberListFillsTheMapAndShowsAnIconForEveryOtherMember() {
		// Sets the selected domain and own nickname "Me#" that the member list compares entries
		// against.
		DomainList.domainList().initConnections();
		DomainList.domainList().addDomain("ISEEUSEE");
		DomainList.domainList().selectDomain("ISEEUSEE");
		DomainList.domainList().nickName("Me#");
		S_Define.gMainActivity = S_Define.gTopActivity = Robolectric.buildActivity(Activity.class).create().get();
		// The panel must exist before setWhoIdNameList, since icons are added to it.
		S_Define.gOtherFacePanel = new S_ManagerTablePanel(new TableLayout(S_Define.gMainActivity), 800, 100, 100, Color.WHITE);

		// Entries are split by X and fields (name, id, whoId) by W. The entry "broken" has no
		// fields and is dropped, so only Me# (1) and Lee# (9) remain. Each value is stored as
		// name, X, id.
		S_Define.setWhoIdNameList("Me#" + W + "me" + W + "1" + X + "broken" + X + "Lee#" + W + "lee" + W + "9");
		assertEquals(2, S_Define.gWhoIdNameList.size());
		assertEquals("Lee#" + X + "lee", S_Define.gWhoIdNameList.get(9));
		assertNotNull(S_Define.gOtherFacePanel.getPanel("Lee#"));
		// Own nickname is kept in the map but gets no icon.
		assertNull(S_Define.gOtherFacePanel.getPanel("Me#"));

		// a member who joins again gets a new whoId; the old one is dropped
		S_Define.addWhodIdNameList(12, "Lee#", "lee");
		assertNull(S_Define.gWhoIdNameList.get(9));
		assertEquals("Lee#" + X + "lee", S_Define.gWhoIdNameList.get(12));
		S_Define.addWhodIdNameList(15, "Kim#", "kim");
		assertNotNull(S_Define.gOtherFacePanel.getPanel("Kim#"));

		// Removal goes by name, so the entry under whoId 12 disappears.
		S_Define.removeWhoIdNameList("Lee#");
		assertNull(S_Define.gWhoIdNameList.get(12));
	}
}
