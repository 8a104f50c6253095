// Stands in for a device's equalizer effect (android.media.audiofx.Equalizer under Robolectric,
// whose own shadow has no presets and a level range of 0..0): five bands with their centre
// frequencies, a level range of -15..15 dB and three presets that set the band levels when used.
package com.ralbeza.mxaudioplayer.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/** Use with @Config(shadows = DeviceEqualizer.class). */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

	public static final String[] PRESETS = { "Normal", "Bass Boost", "Rock" };
	/** Band levels in millibels of each preset, bands 60 Hz to 14 kHz. */
	public static final short[][] LEVELS = { { 300, 0, 0, 0, 300 }, { 600, 400, 0, 0, 0 }, { 500, 300, -100, 300, 500 } };
	private static final int[] CENTRE_MILLIHERTZ = { 60000, 230000, 910000, 3600000, 14000000 };

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
		int p = param.duplicate().order(ByteOrder.nativeOrder()).getInt();
		int arg = param.remaining() >= 8 ? param.duplicate().order(ByteOrder.nativeOrder()).getInt(4) : 0;
		switch (p) {
		case Equalizer.PARAM_LEVEL_RANGE:
			return Optional.of(ByteBuffer.wrap(concat(AudioEffect.shortToByteArray((short) -1500),
					AudioEffect.shortToByteArray((short) 1500))));
		case Equalizer.PARAM_CENTER_FREQ:
			return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTRE_MILLIHERTZ[arg])));
		case Equalizer.PARAM_GET_NUM_OF_PRESETS:
			return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) PRESETS.length)));
		case Equalizer.PARAM_GET_PRESET_NAME:
			return Optional.of(ByteBuffer.wrap(concat(PRESETS[arg].getBytes(StandardCharsets.ISO_8859_1), new byte[1])));
		default:
			return super.getDefaultParameter(param);
		}
	}

	/** Using a preset sets every band to the preset's level, as the device's effect does. */
	@Override
	@Implementation
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
		if (ByteBuffer.wrap(param, 0, psize).order(ByteOrder.nativeOrder()).getInt() != Equalizer.PARAM_CURRENT_PRESET) {
			return super.native_setParameter(psize, param, vsize, value);
		}
		short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort();
		if (preset < 0 || preset >= PRESETS.length) {
			return AudioEffect.ERROR_BAD_VALUE;
		}
		int status = super.native_setParameter(psize, param, vsize, value);
		if (status == AudioEffect.SUCCESS) {
			for (int band = 0; band < LEVELS[preset].length; band++) {
				super.native_setParameter(8, concat(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL),
						AudioEffect.intToByteArray(band)), 2, AudioEffect.shortToByteArray(LEVELS[preset][band]));
			}
		}
		return status;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
