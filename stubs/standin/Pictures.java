// Part of the stand-in servers (see StandInServers): the pictures they make in code, drawn with
// java.awt into a BufferedImage and encoded by ImageIO (headless). Digits are drawn from a 5x7
// bitmap font, so no font files are needed.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

final class Pictures {

	private static final String[] DIGITS = {
		"01110100011001110101110011000101110", "00100011000010000100001000010001110",
		"01110100010000100010001000100011111", "11111000100010000010000011000101110",
		"00010001100101010010111110001000010", "11111100001111000001000011000101110",
		"00110010001000011110100011000101110", "11111000010001000100010000100001000",
		"01110100011000101110100011000101110", "01110100011000101111000010001001100"};

	/** Flow node states. */
	static final int PENDING = 0, DONE = 1, CURRENT = 2, REJECTED = 3;

	private Pictures() {
	}

	/** The captcha: the digits on a light ground with a few stray lines. */
	static byte[] captcha(String digits) {
		Random r = new Random();
		BufferedImage img = new BufferedImage(30 * digits.length() + 20, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF2F2E8));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < 5; i++) {
			g.setColor(new Color(150 + r.nextInt(80), 150 + r.nextInt(80), 150 + r.nextInt(80)));
			g.drawLine(r.nextInt(img.getWidth()), r.nextInt(48), r.nextInt(img.getWidth()), r.nextInt(48));
		}
		for (int i = 0; i < digits.length(); i++) {
			g.setColor(new Color(r.nextInt(120), r.nextInt(120), 60 + r.nextInt(120)));
			digits(g, digits.substring(i, i + 1), 12 + 30 * i, 6 + r.nextInt(8), 4);
		}
		g.dispose();
		return encode(img, "png");
	}

	/** The flow picture: one box per node (maker, then each step), numbered, coloured by state. */
	static byte[] flow(List<Integer> states) {
		int n = states.size();
		BufferedImage img = new BufferedImage(40 + 110 * n, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < n; i++) {
			int x = 20 + 110 * i;
			int s = states.get(i);
			g.setColor(s == DONE ? new Color(0x4CAF50) : s == CURRENT ? new Color(0xFF9800)
					: s == REJECTED ? new Color(0xE53935) : new Color(0xBDBDBD));
			g.fillRoundRect(x, 25, 70, 50, 12, 12);
			g.setColor(Color.WHITE);
			digits(g, String.valueOf(i), x + 28, 36, 3);
			if (i + 1 < n) {
				g.setColor(Color.DARK_GRAY);
				g.fillRect(x + 72, 48, 34, 4);
				g.fillPolygon(new int[] {x + 106, x + 96, x + 96}, new int[] {50, 42, 58}, 3);
			}
		}
		g.dispose();
		return encode(img, "png");
	}

	/** A plain picture with a number on it: attachments and welcome pages. */
	static byte[] numbered(int w, int h, int rgb, String number) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		int scale = Math.max(2, Math.min(w / (6 * number.length() + 2), h / 10));
		digits(g, number, (w - 6 * scale * number.length()) / 2, (h - 7 * scale) / 2, scale);
		g.dispose();
		return encode(img, "png");
	}

	/** A person's icon (JPEG): a coloured square with the last digits of the employee number. */
	static byte[] icon(String empnum) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((empnum.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		String tail = empnum.replaceAll("\\D", "");
		tail = tail.substring(Math.max(0, tail.length() - 3));
		digits(g, tail, (96 - 18 * tail.length()) / 2, 37, 3);
		g.dispose();
		return encode(img, "jpg");
	}

	private static void digits(Graphics2D g, String text, int x, int y, int scale) {
		for (int i = 0; i < text.length(); i++) {
			int d = text.charAt(i) - '0';
			if (d < 0 || d > 9) {
				continue;
			}
			for (int p = 0; p < 35; p++) {
				if (DIGITS[d].charAt(p) == '1') {
					g.fillRect(x + (6 * i + p % 5) * scale, y + (p / 5) * scale, scale, scale);
				}
			}
		}
	}

	private static byte[] encode(BufferedImage img, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
