/*
 * Turns a file name into a dot-free name and back without touching file contents. encrypt XORs the
 * UTF-8 bytes with a repeating key and writes each byte as two lowercase hex digits after the
 * prefix. desEncrypt undoes this, but only for names that carry the prefix and an even run of hex
 * digits.
 */
package cn.bridera.album.util;

/**
 * 文件名加密：把文件名变成不含 '.' 的名字（图库因此不再识别为图片），可还原。
 * 只改名字，不动文件内容。同一个名字总是得到同一个结果。
 */
public class Encryption {

	/** 加密名字的前缀，用来区分从未加密过的无扩展名文件 */
	private static final String PREFIX = "bd_";
	private static final byte[] KEY = "bridera".getBytes();
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 文件名 → 加密名（前缀 + 小写十六进制，大小写不敏感的文件系统上也不会混淆） */
	public static String encrypt(String fileName) {
		try {
			byte[] b = fileName.getBytes("UTF-8");
			StringBuilder sb = new StringBuilder(PREFIX);
			for (int i = 0; i < b.length; i++) {
				// The & 0xff turns the signed byte into 0..255 so it splits into a high and a low
				// nibble, for example 0x3c giving "3c".
				int v = (b[i] ^ KEY[i % KEY.length]) & 0xff;
				sb.append(HEX[v >> 4]).append(HEX[v & 0xf]);
			}
			return sb.toString();
		} catch (Exception e) {
			return fileName;
		}
	}

	/** 加密名 → 原文件名；不是加密名时原样返回 */
	public static String desEncrypt(String encName) {
		if (encName == null || !encName.startsWith(PREFIX)) {
			return encName;
		}
		String hex = encName.substring(PREFIX.length()).toLowerCase();
		// An odd length or a non-hex character means the name did not come from encrypt, so it is
		// returned unchanged instead of failing on parse.
		if (hex.length() % 2 != 0 || !hex.matches("[0-9a-f]*")) {
			return encName;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int v = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			// Uses the same key position i % KEY.length as encrypt, so each byte XORs back to its
			// original value.
			b[i] = (byte) (v ^ KEY[i % KEY.length]);
		}
		try {
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return encName;
		}
	}
}
