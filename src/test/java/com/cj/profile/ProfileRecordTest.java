/*
 * Tests ProfileRecord: the average is 0 before any update, the first update sets min, max and
 * average, and later updates track all three.
 */
package com.cj.profile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfileRecordTest
{
	@Test
	public void updatesSeedAndThenTrackMinAvgMax()
	{
		ProfileRecord rec = new ProfileRecord();
		assertEquals(0.0, rec.getAvgTime(), 0.0);
		rec.update(20);
		assertEquals(1, rec.getCount());
		assertEquals(20, rec.getMinTime());
		assertEquals(20, rec.getMaxTime());
		assertEquals(20.0, rec.getAvgTime(), 0.0);
		rec.update(10);
		rec.update(60);
		assertEquals(3, rec.getCount());
		assertEquals(10, rec.getMinTime());
		assertEquals(60, rec.getMaxTime());
		// (20+10+60)/3 = 30, so the average is the mean of all recorded times, not of min and max,
		// which would give 35.
		assertEquals(30.0, rec.getAvgTime(), 0.0);
	}
}
