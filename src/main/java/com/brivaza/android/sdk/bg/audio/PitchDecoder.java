/*
 * Turns a stream of detected frequencies into reply bytes. decode snaps each frequency to one of
 * 19 reference pitches, starts recording at 906 and stops at 601. While recording, it stores each
 * change of pitch in pitches and the matching audio buffers in frames. At the end marker,
 * SignalCodec turns the stored pitches into symbols and then bytes, which are returned and kept in
 * result.
 */
package com.brivaza.android.sdk.bg.audio;

import com.houxiyang.guitar.Utils.TunnerThread;

import java.util.ArrayList;
import java.util.List;

public final class PitchDecoder
{
	private static boolean active = false;
	public static int[] pitches = new int[100];
	public static int count=0;
	public static byte[] result;
	static List frames = new ArrayList();

	public static byte[] decode(double paramDouble, byte[] bs)
	{
		int i = 0;
		// The bins are half-open with the lower bound included, so 900.0 falls in [753, 1054) and
		// becomes 906. A reading below 500, or at 10000 and above, leaves i at 0.
		if ((10000.0D > paramDouble) && (paramDouble >= 8371.0D))
			i = 8929;
		if ((8371.0D > paramDouble) && (paramDouble >= 7378.0D))
			i = 7813;
		if ((7378.0D > paramDouble) && (paramDouble >= 6597.0D))
			i = 6944;
		if ((6597.0D > paramDouble) && (paramDouble >= 5966.0D))
			i = 6250;
		if ((5966.0D > paramDouble) && (paramDouble >= 5445.0D))
			i = 5682;
		if ((5445.0D > paramDouble) && (paramDouble >= 5008.0D))
			i = 5208;
		if ((5008.0D > paramDouble) && (paramDouble >= 4636.0D))
			i = 4808;
		if ((4636.0D > paramDouble) && (paramDouble >= 4315.0D))
			i = 4464;
		if ((4315.0D > paramDouble) && (paramDouble >= 3921.0D))
			i = 4167;
		if ((3921.0D > paramDouble) && (paramDouble >= 3482.0D))
			i = 3676;
		if ((3482.0D > paramDouble) && (paramDouble >= 3065.0D))
			i = 3289;
		if ((3065.0D > paramDouble) && (paramDouble >= 2670.0D))
			i = 2841;
		if ((2670.0D > paramDouble) && (paramDouble >= 2327.0D))
			i = 2500;
		if ((2327.0D > paramDouble) && (paramDouble >= 1996.0D))
			i = 2155;
		if ((1996.0D > paramDouble) && (paramDouble >= 1681.0D))
			i = 1838;
		if ((1681.0D > paramDouble) && (paramDouble >= 1363.0D))
			i = 1524;
		if ((1363.0D > paramDouble) && (paramDouble >= 1054.0D))
			i = 1202;
		if ((1054.0D > paramDouble) && (paramDouble >= 753.0D))
			i = 906;
		if ((753.0D > paramDouble) && (paramDouble >= 500.0D))
			i = 601;
		
		// Any 906 reading restarts recording, so a held start tone keeps count at 1.
		if (i == 906)
		{
			result= null;
			pitches = new int[100];
			count = 0;
			pitches[count++] = i;
			lastPitch=i;
			//start to recording
			frames.clear();
			frames.add(TunnerThread.previousBuffer);
			frames.add(bs);
		}else if (pitches[0] == 906)
		{
			if (i == 601)
			{
				// count is not incremented here, so it stays the index of the end marker, and
				// toBytes uses it to size its input.
				pitches[count] = i;
				frames.add(bs);
				// stop record
				result= SignalCodec.toBytes(SignalCodec.toCodes(pitches));
		        pitches[0] = 0;
		        return result;
			}
			if(lastPitch!=i)
			{
				// Past 90 symbols the array is replaced, which also zeroes pitches[0] and ends
				// recording.
				if(count>90)
				{
					pitches = new int[100];
					frames.clear();
				}
				else
				{
					// Only a stored pitch advances the count, so a repeat leaves no gap.
					pitches[count++] = i;
					lastPitch=i;
					frames.add(bs);
				}
			}
		}
		return null;
	}

	private static int lastPitch=0;
}
