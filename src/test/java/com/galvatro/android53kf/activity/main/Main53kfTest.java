package com.galvatro.android53kf.activity.main;

import com.galvatro.android53kf.SignedInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Main53kfTest extends SignedInTest {

	@Test
	public void aRegisteredAccountSignsInAndReachesTheMainScreen() {
		assertEquals("10001", config.getString("UserId"));
		assertEquals("70722519", config.getString("CompanyId"));
		assertEquals(main, Main53kf.getMain53Activity());
	}
}
