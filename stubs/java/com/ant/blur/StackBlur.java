// Stand-in for the com.ant.blur stack-blur library, which no registry serves. The blur is done for
// real: a stack blur weighs neighbours in a tent (triangle) of the given radius, and a tent is two
// box blurs of half the radius, so each direction gets two running-sum box passes. Edges repeat
// the border pixel. Works on a copy unless canReuseInBitmap.
package com.ant.blur;

import android.graphics.Bitmap;

public class StackBlur {

	public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap ? source
				: source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int half = (radius + 1) / 2;
		for (int pass = 0; pass < 2; pass++) {
			boxPass(pixels, temp, w, h, half, true);
			boxPass(temp, pixels, w, h, half, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each pixel over [i - r, i + r] along rows (horizontal) or columns, src to dst. */
	private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int c = src[base + clamp(i, length) * step];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < length; i++) {
				dst[base + i * step] = (sa / div) << 24 | (sr / div) << 16 | (sg / div) << 8 | (sb / div);
				int out = src[base + clamp(i - r, length) * step];
				int in = src[base + clamp(i + r + 1, length) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
