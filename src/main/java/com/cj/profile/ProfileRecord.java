package com.cj.profile;

/**
  * The class holds the data for each processed URI.
  *
  */
public class ProfileRecord
{
	private long count = 0;
	private long minTime = 0;
	private long maxTime = 0;
	private double totalTime = 0;

	public long getCount()
	{
		return count;
	}

	public long getMinTime()
	{
		return minTime;
	}

	public long getMaxTime()
	{
		return maxTime;
	}

	public double getAvgTime()
	{
		if (count == 0)
		{
			return 0;
		}
		else
		{
			// Example: after updates of 10 and 30 ms, totalTime is 40 and count 2, so this returns
			// 20.0.
			return totalTime / count;
		}
	}

	/**
	 * The first call seeds min, max and total with the same value, so min and max never compare
	 * against the initial zeros.
	 */
	public void update(long elapsedTime)
	{
		if (count == 0)
		{
			count = 1;
			minTime = elapsedTime;
			maxTime = elapsedTime;
			totalTime = elapsedTime;
		}
		else
		{
			count++;
			if (elapsedTime < minTime)
				minTime = elapsedTime;
			if (elapsedTime > maxTime)
				maxTime = elapsedTime;
			totalTime = totalTime + elapsedTime;
		}
	}
}
