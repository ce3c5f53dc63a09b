/*
 * Reads GIF files from a local path by walking the block stream with a RandomAccessFile.
 * extractGifInfo collects only the screen size and the text of application, comment and plain-text
 * extensions. Both extractImage methods cut out each image block and wrap it, with the header,
 * global color table, latest graphic control extension and a ';' terminator, into a one-frame GIF
 * for BitmapFactory. Each decoded frame is drawn over the previous output, the output before that,
 * or nothing, depending on the previous frame's disposal method. One variant collects frames in a
 * list; the other streams them to a listener and can loop.
 */
package com.vellatro.mediaeditbase.gif.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Holds only static methods, and each one opens and closes its own file handle, so no state is
 * shared between calls.
 */
public class GifImageHandleUtil {

	// Description:GIF单条流信息信息
	public static class GifImageInfo {
		/**
		 * Logical screen size from the file header; every composed frame bitmap is created at this
		 * size.
		 */
		public int width = 0;
		public int height = 0;

		/**
		 * Stays null until a frame decodes, and only extractImage(String) adds to it, so callers
		 * must handle null even for a valid GIF.
		 */
		public ArrayList<GifFrame> gifFrames = null;

		/**
		 * Taken from the last application extension read: appID is its eight identifier bytes,
		 * appAuthCode its three authentication bytes, and appData its sub-blocks joined and
		 * decoded with the platform default charset.
		 */
		public String appID = null;
		public String appAuthCode = null;
		public String appData = null;
		/**
		 * Sub-block text of the comment extension and of the plain-text extension, decoded the
		 * same way as appData.
		 */
		public String comment = null;
		public String plainText = null;
	}

	// Description:GIF单帧图像
	public static class GifFrame {
		public Bitmap imageBitmap = null;
		/**
		 * Copied from the delay in effect when the frame was decoded: the control extension's
		 * hundredths of a second times ten, clamped to 50..200, or 60 before any control
		 * extension.
		 */
		public long delay = 0;// ms
	}

	public interface OnExtractStateListener {
		/*
		Returns:
			 if continue extracting next frame,true is use.
		*/
		boolean onFrameExtracted(String path, Bitmap bitmap, int width, int height, int delay, Object userData);
		
		/**
		 * msg is null when BitmapFactory returns no bitmap, and is the thrown message when
		 * decoding fails with an error or exception.
		 */
		void onFrameExtractFailed(String path, String msg, Object userData);
		
		/*
		Returns:
			 if continue extracting next frame to loop,true is use.
		*/
		boolean onAllFrameExtracted(String path, Object userData);
	}
	
	// Description:转换为带长度指定的16进制显示
	public static String toPaddedHex(int value, int len) {
		// Uppercase hex, left-padded with zeros or cut to its last len digits. For example, value
		// 5 with len 2 gives "05", and 0x1A5 with len 2 gives "A5", so len 2 keeps exactly the low
		// eight bits.
		String result = Integer.toHexString(value).toUpperCase();
		if (result.length() < len) {
			while (result.length() < len) {
				result = "0" + result;
			}
		} else if (result.length() > len) {
			result = result.substring(result.length() - len);
		}

		return result;
	}

	/**
	 * Caps the per-frame buffer at the file length, and at a size that still fits an int once
	 * the offset and the terminator byte are added. For example, a 100x100 GIF in a 5000-byte
	 * file gives 5000.
	 */
	private static int frameDataSize(int width, int height, long fileLength, int offset) {
		return (int) Math.min(fileLength, Integer.MAX_VALUE - 1L - offset);
	}

	// Description:获取图片信息
	public static GifImageInfo extractGifInfo(String path) {
		// Returns null for an empty path, a missing file, a wrong signature or a zero width or
		// height.
		if (path == null || path.length() <= 0) {
			return null;
		}
		String gifLocalPath = path.replace("file://", "");
		File file = new File(gifLocalPath);
		if (!file.exists() || !file.isFile()) {
			return null;
		}

		GifImageInfo gifImageInfo = null;
		RandomAccessFile fis = null;

		try {
			fis = new RandomAccessFile(file, "r");
			byte[] buf = new byte[11];
			// The first 11 bytes are the six signature and version bytes plus the width, height
			// and packed fields of the logical screen descriptor; only "GIF" is checked, not the
			// version.
			fis.read(buf);

			if (buf[0] != 'G' || buf[1] != 'I' || buf[2] != 'F') {
				fis.close();
				return null;
			}

			// Little-endian 16-bit values; for example, bytes 0x40 and 0x01 give 64 + 256 = 320.
			int width = (buf[6] & 255) + ((buf[7] & 255) << 8);
			int height = (buf[8] & 255) + ((buf[9] & 255) << 8);
			if (width <= 0 || height <= 0) {
				fis.close();
				return null;
			}
			gifImageInfo = new GifImageInfo();
			gifImageInfo.width = width;
			gifImageInfo.height = height;

			// Bit 7 of the packed byte flags a global table, and its low three bits N give 2^(N+1)
			// three-byte entries. With N = 7 that is 256 colors, so len = 13 + 768 = 781, the
			// offset of the first block.
			boolean hasGlobalColorTable = (buf[10] & 255 & 0x80) != 0;
			int colorTableSize = buf[10] & 7;
			int len = hasGlobalColorTable ? (int) (13 + 3 * Math.pow(2, 1 + colorTableSize))
					: 13;

			byte[] buf2 = new byte[len];
			System.arraycopy(buf, 0, buf2, 0, 11);
			// Reads the background index, the aspect byte and the global table, so the file
			// pointer ends on the first block's introducer.
			fis.read(buf2, 11, len - 11);

			byte[] buft = new byte[1];
			byte[] buft2 = new byte[8];
			int dataSizeIn = 0;
			// Image blocks are skipped whole; other bytes that are neither ';', '!' nor ',' are
			// passed over one at a time.
			while (true) {
				if (fis.read(buft) < 0) {
					break;
				}
				if (buft[0] == ';') {
					break;
				} else if (buft[0] == ',') {
					// After ',' come eight position and size bytes and the packed byte. The skip
					// covers the local table (3 << (N+1) bytes, for example 48 when N = 3) plus
					// the LZW minimum code size byte. The data sub-blocks are then passed over
					// until the zero-length terminator.
					fis.read(buft2);
					fis.read(buft);
					fis.skipBytes(((buft[0] & 0x80) != 0 ? 3 << ((buft[0] & 7) + 1) : 0) + 1);
					while (fis.read(buft) > 0 && buft[0] != 0) {
						fis.skipBytes(buft[0] & 255);
					}
				} else if (buft[0] == '!') {
					fis.read(buft);
					// -7 is label 0xF9, the graphic control extension: its size byte, four data
					// bytes and terminator make the six skipped bytes.
					if (buft[0] == -7) {
						fis.skipBytes(6);
					} else if (buft[0] == -1) {
						// block size of the application extension, not used
						fis.read(buft);

						// After the application block's size byte come the eight-byte identifier
						// and the three-byte authentication code, read here as strings.
						fis.read(buft2);
						String appID = new String(buft2);

						byte[] buft3 = new byte[3];
						fis.read(buft3);
						String appAuthCode = new String(buft3);

						// Each length byte is masked to 0..255 and followed by that many data
						// bytes; a zero length ends the text.
						fis.read(buft);
						dataSizeIn = buft[0];
						dataSizeIn = dataSizeIn & 255;

						StringBuilder commentStr = new StringBuilder();
						while (true) {
							if (dataSizeIn == 0) {
								break;
							}
							byte[] buf3 = new byte[dataSizeIn];
							fis.read(buf3);
							commentStr.append(new String(buf3));
							fis.read(buft);
							dataSizeIn = buft[0];
							dataSizeIn = dataSizeIn & 255;
						}

						gifImageInfo.appID = appID;
						gifImageInfo.appAuthCode = appAuthCode;
						gifImageInfo.appData = commentStr.toString();
					}else if (buft[0] == -2) {
						// -2 is label 0xFE, the comment extension, whose sub-blocks start right
						// after the label.
						fis.read(buft);
						dataSizeIn = buft[0];
						dataSizeIn = dataSizeIn & 255;

						StringBuilder commentStr = new StringBuilder();
						while (true) {
							if (dataSizeIn == 0) {
								break;
							}
							byte[] buf3 = new byte[dataSizeIn];
							fis.read(buf3);
							commentStr.append(new String(buf3));
							fis.read(buft);
							dataSizeIn = buft[0];
							dataSizeIn = dataSizeIn & 255;
						}
						gifImageInfo.comment = commentStr.toString();
					}else if(buft[0] == 1){
						// Label 1 is the plain-text extension: the 13 skipped bytes are its size
						// byte and the twelve header bytes it covers, and the text sub-blocks
						// follow.
						fis.skipBytes(13);
						fis.read(buft);
						dataSizeIn = buft[0];
						dataSizeIn = dataSizeIn & 255;

						StringBuilder commentStr = new StringBuilder();
						while (true) {
							if (dataSizeIn == 0) {
								break;
							}
							byte[] buf3 = new byte[dataSizeIn];
							fis.read(buf3);
							commentStr.append(new String(buf3));
							fis.read(buft);
							dataSizeIn = buft[0];
							dataSizeIn = dataSizeIn & 255;
						}
						gifImageInfo.plainText = commentStr.toString();
					}else{
						// Any other extension label ends the scan, so fields for later extensions
						// stay null.
						break;
					}
				}
				
				// Stops once all five text fields are set; until then, a later extension of the
				// same kind overwrites an earlier one.
				if(gifImageInfo.appID != null && gifImageInfo.appAuthCode != null && gifImageInfo.appData != null
						&& gifImageInfo.comment != null && gifImageInfo.plainText != null) {
					break;
				}
			}
		} catch (OutOfMemoryError e) {
			// Errors are logged and swallowed, so a partly filled info with its width and height
			// is still returned.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return gifImageInfo;
	}

	// Description:获Gif所有的帧图像信息，此函数不优化，只适合作为解析图片用
	public static GifImageInfo extractImage(String path) {
		// Fails the same way as extractGifInfo. Otherwise it returns an info object with the
		// screen size even when no frame decodes, in which case gifFrames is null.
		if (path == null || path.length() <= 0) {
			return null;
		}

		String gifLocalPath = path.replace("file://", "");
		File file = new File(gifLocalPath);
		if (!file.exists() || !file.isFile()) {
			return null;
		}

		GifImageInfo gifImageInfo = null;
		RandomAccessFile fis = null;

		try {
			fis = new RandomAccessFile(file, "r");
			byte[] buf = new byte[11];
			fis.read(buf);

			if (buf[0] != 'G' || buf[1] != 'I' || buf[2] != 'F') {
				fis.close();
				return null;
			}

			int width = (buf[6] & 255) + ((buf[7] & 255) << 8);
			int height = (buf[8] & 255) + ((buf[9] & 255) << 8);
			if (width <= 0 || height <= 0) {
				fis.close();
				return null;
			}
			gifImageInfo = new GifImageInfo();
			gifImageInfo.width = width;
			gifImageInfo.height = height;

			boolean hasGlobalColorTable = (buf[10] & 255 & 0x80) != 0;
			int colorTableSize = buf[10] & 7;
			int len = hasGlobalColorTable ? (int) (13 + 3 * Math.pow(2, 1 + colorTableSize))
					: 13;
			byte[] buf2 = new byte[len];
			System.arraycopy(buf, 0, buf2, 0, 11);
			fis.read(buf2, 11, len - 11);

			// 文件中的当前读取位置
			int extractedLen = len - 11 + 11;
			// 获背景颜色
			int bgColorRGB = 0;
			if (hasGlobalColorTable) {
				// The background index is at header offset 11, and the table starts at 13; an
				// index past the table leaves 0. Colors are packed as 0xRRGGBB with a zero alpha
				// byte, so entry FF 80 00 gives 0x00FF8000.
				int bgIndex = buf2[11] & 255;
				int numColors = (int) Math.pow(2, 1 + colorTableSize);
				if (bgIndex < numColors) {
					int[] gctTable = new int[numColors];
					for (int i = 0; i < gctTable.length; i++) {
						int off = i * 3 + 13;
						int red = (buf2[off] & 255) << 16;
						int green = (buf2[off + 1] & 255) << 8;
						int blue = (buf2[off + 2] & 255);
						gctTable[i] = red + green + blue;
					}
					bgColorRGB = gctTable[bgIndex];
				}
			}

			// With CLEAR, drawing clearPaint wipes each new output bitmap to fully transparent
			// before composing.
			Paint clearPaint = new Paint();
			clearPaint.setAntiAlias(true);
			PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR); 
			PorterDuffXfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

			// Control extension used until the file supplies one: introducer, label, size 4, zero
			// packed byte, delay and transparent index, and terminator. Later reads overwrite it
			// in place, so the last one read applies to every following frame.
			byte[] graphicControlExtension = new byte[] { 33, -7, 4, 0, 0, 0, 0, 0 };
			byte[] buft = new byte[1];
			byte[] buft2 = new byte[8];
			byte[] buft3 = new byte[9];
			// 单帧GIF缓冲区：头 + 控制块 + 图像数据 + 结束符
			int controlWorkbuftngPoz = len + 8;
			int imageSize = frameDataSize(width, height, fis.length(), controlWorkbuftngPoz);
			int imageDataWorkbuftngPoz = controlWorkbuftngPoz + imageSize;
			int image2File = imageDataWorkbuftngPoz + 1;

			// The loop dispatches on the byte in buft and reads the next introducer at its end, so
			// this primes it with the first block's byte.
			fis.read(buft);
			extractedLen++;

			int dataSizeIn = 0;
			// recoverToPreviousFrame is the disposal of the latest control extension, while
			// previousDisposal is the disposal of the frame composed last.
			int recoverToPreviousFrame = 0;
			int previousDisposal = 0;
			int delay = 60;
			byte[] imageData = null;
			Bitmap tempRecoverToPreviousImageBitmap = null;
			Bitmap tempOutImageBitmap = null;
			int transparentFlag = 0;

			baoliu: while (true) {
				if (buft[0] == 44) {
					// 回到图像描述符的起始位置
					extractedLen--;
					fis.read(buft3);

					int frameWidth = (buft3[4] & 255) + ((buft3[5] & 255) << 8);
					int frameHeight = (buft3[6] & 255)	+ ((buft3[7] & 255) << 8);

					boolean hasLocalColorTable = (buft3[8] & 0x80) != 0;
					int localColorSizePart1 = buft3[8] & 7;
					// 10 is the ',' plus nine descriptor bytes, and +1 passes the LZW code size
					// byte, so the seek lands on the first sub-block length. A local table with N
					// = 1 gives 10 + 12 = 22 and an offset of 23.
					int localColorWorkbufSize = hasLocalColorTable ? (int) (10 + 3 * Math.pow(2,1 + localColorSizePart1)): 10;
					int localColorWorkbufoffset = localColorWorkbufSize + 1;
					fis.seek(extractedLen + localColorWorkbufoffset);
					fis.read(buft);

					// 整个图像块（描述符+颜色表+数据子块）的长度
					int blockLen = localColorWorkbufoffset + 1;
					dataSizeIn = buft[0] & 255;
					while (dataSizeIn != 0) {
						fis.skipBytes(dataSizeIn);
						// At end of file the counting stops, and the block is copied only as far
						// as it was counted.
						if (fis.read(buft) < 0) {
							break;
						}
						blockLen = blockLen + dataSizeIn + 1;
						dataSizeIn = buft[0] & 255;
					}

					// The buffer is allocated once, and its header prefix is copied once, because
					// only the control bytes and the image block change between frames.
					if (imageData == null) {
						imageData = new byte[image2File];
						System.arraycopy(buf2, 0, imageData, 0, len);
					}
					// For a frame smaller than the screen without the transparency flag, the
					// packed control byte is rebuilt, and the expression always sets bit 0, so
					// byte 6 acts as the transparent index. For example, packed 0x04 with disposal
					// 1 gives 0|1|0|1 = 0x01.
					if (transparentFlag == 0
							&& (frameWidth != width || frameHeight != height)) {
						graphicControlExtension[3] = (byte) (Integer
								.parseInt(toPaddedHex(
										(graphicControlExtension[3] & 224) >> 5
												| recoverToPreviousFrame
												| ((graphicControlExtension[3] & 2) >> 1)
												| 1, 2), 16));
					}
					System.arraycopy(graphicControlExtension, 0, imageData, len, 8);

					buft[0] = 0x3B;// GIF Terminator, ";"
					// Rewinds to the ',' and copies the whole block after the control extension.
					fis.seek(extractedLen);
					int copiedLen;
					// A block larger than imageSize is cut off and its rest skipped, so the file
					// pointer still ends after the block; the ';' then goes to the fixed slot
					// after the capped data.
					if (blockLen > imageSize) {
						fis.read(imageData, controlWorkbuftngPoz, imageSize);
						fis.skipBytes(blockLen - imageSize);
						System.arraycopy(buft, 0, imageData, imageDataWorkbuftngPoz, 1);
						copiedLen = imageSize;
					} else {
						fis.read(imageData, controlWorkbuftngPoz, blockLen);
						System.arraycopy(buft, 0, imageData, controlWorkbuftngPoz + blockLen, 1);
						copiedLen = blockLen;
					}
					// Header, control extension, copied block and terminator; for example, 781 + 8
					// + 321 + 1 = 1111 bytes are decoded.
					int decodeLen = copiedLen + 1 + controlWorkbuftngPoz;
					// Advances by the full block length even when the copy was cut off, matching
					// the file pointer.
					extractedLen = blockLen + extractedLen;

					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inMutable = true;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap tempImageBitmap = BitmapFactory.decodeByteArray(imageData, 0, decodeLen, options);
						if (tempImageBitmap != null) {
							// A new full-screen bitmap is made for each frame, because the list
							// keeps every composed frame.
							Bitmap frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(frameBitmap);
							clearPaint.setXfermode(clearXfermode);
							canvas.drawPaint(clearPaint);
							clearPaint.setXfermode(srcXfermode);
							canvas.drawColor(bgColorRGB);

							// With disposal 1 on the previous frame, that frame is kept under this one.
							if (previousDisposal == 1) {
								if (tempOutImageBitmap != null) {
									canvas.drawBitmap(tempOutImageBitmap, 0, 0, null);
								}
							} else if (previousDisposal == 3 && tempRecoverToPreviousImageBitmap != null) {
								canvas.drawBitmap(tempRecoverToPreviousImageBitmap, 0, 0, null);
							}

							canvas.drawBitmap(tempImageBitmap, 0, 0, null);
							GifFrame curFrame = new GifFrame();
							curFrame.imageBitmap = frameBitmap;
							curFrame.delay = delay;
							if (gifImageInfo.gifFrames == null) {
								gifImageInfo.gifFrames = new ArrayList<GifFrame>();
							}
							gifImageInfo.gifFrames.add(curFrame);

							// Shifts the history: the previous output becomes the restore source,
							// this frame becomes the latest output, and its disposal applies to
							// the next frame.
							tempRecoverToPreviousImageBitmap = tempOutImageBitmap;
							tempOutImageBitmap = frameBitmap;
							previousDisposal = recoverToPreviousFrame;
						}
					} catch (OutOfMemoryError e) {
						// Running out of memory stops extraction and keeps the frames collected so
						// far; other exceptions only drop this frame.
						e.printStackTrace();
						break baoliu;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (buft[0] == 33) {
					fis.read(buft);
					// Counts the label byte after '!', keeping the offset in step before the
					// branch reads the rest of the extension.
					extractedLen++;
					if (buft[0] == -7) {
						graphicControlExtension[0] = 33;
						graphicControlExtension[1] = -7;
						fis.read(graphicControlExtension, 2, 6);
						extractedLen += 6;

						// In the packed byte, bit 0 is the transparency flag and bits 2-4 are the
						// disposal method. Disposal 0 is treated as 1, so an unspecified frame
						// keeps the previous one under the next.
						transparentFlag = graphicControlExtension[3] & 1;
						recoverToPreviousFrame = (graphicControlExtension[3] & 28) >> 2;
						if (recoverToPreviousFrame == 0) {
							recoverToPreviousFrame = 1;
						}
						// 获延时毫秒数。单位为十毫秒，近似值够用
						delay = ((graphicControlExtension[4] & 255) + ((graphicControlExtension[5] & 255) << 8)) * 10;
						if (delay < 50) {
							delay = 50;
						}else if(delay > 200){
							delay = 200;
						}
					} else if (buft[0] == -1) {
						fis.read(buft);
						extractedLen++;

						fis.read(buft2);
						String appID = new String(buft2);

						byte[] buft4 = new byte[3];
						fis.read(buft4);
						String appAuthCode = new String(buft4);

						fis.read(buft);
						// Adds the identifier, authentication code and first sub-block length; the
						// application block's size byte was already counted.
						extractedLen = extractedLen + 8 + 3 + 1;
						dataSizeIn = buft[0] & 255;

						StringBuilder commentStr = new StringBuilder();
						while (dataSizeIn != 0) {
							byte[] buf3 = new byte[dataSizeIn];
							fis.read(buf3);
							commentStr.append(new String(buf3));
							fis.read(buft);
							extractedLen = extractedLen + dataSizeIn + 1;
							dataSizeIn = buft[0] & 255;
						}

						gifImageInfo.appID = appID;
						gifImageInfo.appAuthCode = appAuthCode;
						gifImageInfo.appData = commentStr.toString();
					} else if (buft[0] == -2) {
						fis.read(buft);
						extractedLen++;
						dataSizeIn = buft[0] & 255;

						StringBuilder commentStr = new StringBuilder();
						while (dataSizeIn != 0) {
							byte[] buf3 = new byte[dataSizeIn];
							fis.read(buf3);
							commentStr.append(new String(buf3));
							fis.read(buft);
							extractedLen = extractedLen + dataSizeIn + 1;
							dataSizeIn = buft[0] & 255;
						}
						gifImageInfo.comment = commentStr.toString();
					} else if(buft[0] == 1){
						fis.skipBytes(13);
						extractedLen += 13;
						fis.read(buft);
						extractedLen++;
						dataSizeIn = buft[0] & 255;

						StringBuilder commentStr = new StringBuilder();
						while (dataSizeIn != 0) {
							byte[] buf3 = new byte[dataSizeIn];
							fis.read(buf3);
							commentStr.append(new String(buf3));
							fis.read(buft);
							extractedLen = extractedLen + dataSizeIn + 1;
							dataSizeIn = buft[0] & 255;
						}
						gifImageInfo.plainText = commentStr.toString();
					} else {
						// An unknown extension label stops extraction, and the frames collected so
						// far are returned.
						break baoliu;
					}
				} else if (buft[0] == ';') {
					break baoliu;
				}

				fis.read(buft);
				extractedLen++;
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return gifImageInfo;
	}

	// Description:获Gif所有的帧图像信息,此函数优化，适用于异步读取，
	public static boolean extractImage(String path, Object userData, OnExtractStateListener listener) {
		if (listener == null) {
			return false;
		}
		if (path == null || path.length() <= 0) {
			return false;
		}

		String gifLocalPath = path.replace("file://", "");
		File file = new File(gifLocalPath);
		if (!file.exists() || !file.isFile()) {
			return false;
		}

		RandomAccessFile fis = null;

		try {
			fis = new RandomAccessFile(file, "r");

			byte[] buf = new byte[11];
			fis.read(buf);// GIF Header + Logical Screen Descriptor

			if (buf[0] != 'G' || buf[1] != 'I' || buf[2] != 'F') {
				fis.close();
				return false;
			}

			int width = (buf[6] & 255) + ((buf[7] & 255) << 8);
			int height = (buf[8] & 255) + ((buf[9] & 255) << 8);
			if (width <= 0 || height <= 0) {
				fis.close();
				return false;
			}

			boolean hasGlobalColorTable = (buf[10] & 255 & 0x80) != 0;
			int colorTableSize = buf[10] & 7;
			int len = hasGlobalColorTable ? (int) (13 + 3 * Math.pow(2, 1 + colorTableSize)) : 13;
			byte[] buf2 = new byte[len];
			System.arraycopy(buf, 0, buf2, 0, 11);
			fis.read(buf2, 11, len - 11);

			// 头信息结束的位置，循环播放时从这里重新开始
			int extractedLen = len - 11 + 11;
			// 获背景颜色
			int bgColorRGB = 0;
			if (hasGlobalColorTable) {
				int bgIndex = buf2[11] & 255;
				int numColors = (int) Math.pow(2, 1 + colorTableSize);
				if (bgIndex < numColors) {
					int[] gctTable = new int[numColors];
					for (int i = 0; i < gctTable.length; i++) {
						int off = i * 3 + 13;
						int red = (buf2[off] & 255) << 16;
						int green = (buf2[off + 1] & 255) << 8;
						int blue = (buf2[off + 2] & 255);
						gctTable[i] = red + green + blue;
					}
					bgColorRGB = gctTable[bgIndex];
				}
			}

			// 解码图片为单帧要用的数据
			Paint clearPaint = new Paint();
			clearPaint.setAntiAlias(true);
			PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			PorterDuffXfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

			byte[] graphicControlExtension = new byte[] { 33, -7, 4, 0, 0, 0, 0, 0 };
			byte[] buft = new byte[1];
			byte[] buft4 = new byte[9];
			// 单帧GIF缓冲区：头 + 控制块 + 图像数据 + 结束符
			int controlWorkbuftngPoz = len + 8;
			int imageSize = frameDataSize(width, height, fis.length(), controlWorkbuftngPoz);
			int imageDataWorkbuftngPoz = controlWorkbuftngPoz + imageSize;
			int image2File = imageDataWorkbuftngPoz + 1;

			fis.read(buft);
			// firstBlockPoz is the offset just past the first introducer; curExtracted tracks the
			// next unread byte and is reset to it on each loop.
			int firstBlockPoz = extractedLen + 1;
			int curExtracted = firstBlockPoz;

			int dataSizeIn = 0;
			int recoverToPreviousFrame = 0;
			int previousDisposal = 0;
			// Alternates 0 and 1 to pick which of the two reused output bitmaps the next frame is
			// drawn into.
			int outBufferIndex = 0;
			int delay = 60;
			int transparentFlag = 0;
			// 没有上一帧可叠加时，当前帧暂不回调
			Bitmap tempOutImageBitmap = null;
			Bitmap secondBufferBitmap = null;
			Canvas firstBufferCanvas = null;
			Canvas secondBufferCanvas = null;
			byte[] imageData = null;
			Bitmap firstBufferBitmap = null;
			Bitmap tempCurImageBitmap = null;
			Bitmap tempRecoverToPreviousImageBitmap = null;

			baoliu: while (true) {
				if (buft[0] == 44) {// 0x2C
					// Offset of the ',' itself, since curExtracted already points past it.
					int blockStartPoz = curExtracted - 1;
					// 读localcolor之前的信息
					fis.read(buft4);

					int frameWidth = (buft4[4] & 255)	+ ((buft4[5] & 255) << 8);
					int frameHeight = (buft4[6] & 255)	+ ((buft4[7] & 255) << 8);

					boolean hasLocalColorTable = (buft4[8] & 0x80) != 0;
					int localColorSizePart1 = buft4[8] & 7;

					int localColorWorkbufSize = hasLocalColorTable ? (int) (10 + 3 * Math.pow(2,1 + localColorSizePart1))	: 10;
					int localColorWorkbufoffset = localColorWorkbufSize + 1;
					fis.seek(blockStartPoz + localColorWorkbufoffset);
					fis.read(buft);

					// 整个图像块（描述符+颜色表+数据子块）的长度
					int blockLen = localColorWorkbufoffset + 1;
					dataSizeIn = buft[0] & 255;
					while (dataSizeIn != 0) {
						fis.skipBytes(dataSizeIn);
						if (fis.read(buft) < 0) {
							break;
						}
						blockLen = blockLen + dataSizeIn + 1;
						dataSizeIn = buft[0] & 255;
					}

					if (imageData == null) {
						imageData = new byte[image2File];
						System.arraycopy(buf2, 0, imageData, 0, len);
					}
					if (transparentFlag == 0	&& (frameWidth != width || frameHeight != height)) {
						graphicControlExtension[3] = (byte) (Integer.parseInt(	toPaddedHex((graphicControlExtension[3] & 224) >> 5	| recoverToPreviousFrame| ((graphicControlExtension[3] & 2) >> 1)	| 1, 2), 16));
					}
					System.arraycopy(graphicControlExtension, 0, imageData, len, 8);

					buft[0] = 0x3B;// GIF Terminator, ";"
					fis.seek(blockStartPoz);
					int copiedLen;
					if (blockLen <= imageSize) {
						fis.read(imageData, controlWorkbuftngPoz, blockLen);
						System.arraycopy(buft, 0, imageData, controlWorkbuftngPoz + blockLen, 1);
						copiedLen = blockLen;
					} else {
						fis.read(imageData, controlWorkbuftngPoz, imageSize);
						fis.skipBytes(blockLen - imageSize);
						System.arraycopy(buft, 0, imageData, imageDataWorkbuftngPoz, 1);
						copiedLen = imageSize;
					}
					int decodeLen = copiedLen + 1 + controlWorkbuftngPoz;
					curExtracted = blockStartPoz + blockLen;

					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inMutable = true;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;

						Bitmap tempImageBitmap = BitmapFactory.decodeByteArray(imageData, 0, decodeLen, options);

						// A null decode is reported with a null message, and the loop goes on to
						// the next block.
						if (tempImageBitmap == null) {
							listener.onFrameExtractFailed(path, null, userData);
						} else {
							// 两个输出画布轮流使用
							Canvas canvas;
							if (outBufferIndex == 0) {
								if (firstBufferBitmap == null) {
									firstBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								}
								if (firstBufferCanvas == null) {
									firstBufferCanvas = new Canvas(firstBufferBitmap);
								}
								tempOutImageBitmap = firstBufferBitmap;
								canvas = firstBufferCanvas;
							} else if (outBufferIndex == 1) {
								if (secondBufferBitmap == null) {
									secondBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								}
								if (secondBufferCanvas == null) {
									secondBufferCanvas = new Canvas(secondBufferBitmap);
								}
								tempOutImageBitmap = secondBufferBitmap;
								canvas = secondBufferCanvas;
							} else {
								canvas = null;
								tempOutImageBitmap = null;
							}
							if (++outBufferIndex == 2) {
								outBufferIndex = 0;
							}

							clearPaint.setXfermode(clearXfermode);
							canvas.drawPaint(clearPaint);
							clearPaint.setXfermode(srcXfermode);
							canvas.drawColor(bgColorRGB);

							// With disposal 1 on the previous frame, that frame is kept under
							// this one; every frame is reported to the listener.
							if (previousDisposal != 1) {
								if (previousDisposal == 3 && tempRecoverToPreviousImageBitmap != null) {
									canvas.drawBitmap(tempRecoverToPreviousImageBitmap, 0, 0, null);
								}
							} else if (tempCurImageBitmap != null) {
								canvas.drawBitmap(tempCurImageBitmap, 0, 0, null);
							}

							canvas.drawBitmap(tempImageBitmap, 0, 0, null);

							// If the listener returns false, extraction stops, but the method
							// still returns true.
							if (!listener.onFrameExtracted(path, tempOutImageBitmap, width, height, delay, userData)) {
								break baoliu;
							}

							// A copy is needed, because the buffer tempCurImageBitmap points to is
							// the one the next frame will be drawn into.
							tempRecoverToPreviousImageBitmap = tempCurImageBitmap == null ? null
									: tempCurImageBitmap.copy(Bitmap.Config.ARGB_8888, false);
							tempCurImageBitmap = tempOutImageBitmap;
							previousDisposal = recoverToPreviousFrame;
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						// Decoding errors and exceptions are reported to the listener and end
						// extraction.
						listener.onFrameExtractFailed(path, e.getMessage(), userData);
						break baoliu;
					} catch (Exception e) {
						e.printStackTrace();
						listener.onFrameExtractFailed(path, e.getMessage(), userData);
						break baoliu;
					}
				} else if (buft[0] == 33) {
					fis.read(buft);
					curExtracted++;
					if (buft[0] == -7) {
						graphicControlExtension[0] = 33;// 0x21 = !
						graphicControlExtension[1] = -7;// 0xF9是控制的id
						fis.read(graphicControlExtension, 2, 6);// 控制信息
						curExtracted += 6;

						transparentFlag = graphicControlExtension[3] & 1;
						recoverToPreviousFrame = (graphicControlExtension[3] & 28) >> 2;
						if (recoverToPreviousFrame == 0) {
							recoverToPreviousFrame = 1;
						}
						// 获延时毫秒数。单位为十毫秒，近似值够用
						delay = ((graphicControlExtension[4] & 255) + ((graphicControlExtension[5] & 255) << 8)) * 10;
						if (delay < 50) {
							delay = 50;
						}else if(delay > 200){
							delay = 200;
						}
					} else if (buft[0] == -1) {
						// The application extension is skipped: 12 bytes for its size byte,
						// eight-byte identifier and three-byte code, then its sub-blocks.
						fis.skipBytes(12);
						curExtracted += 12;

						fis.read(buft);
						curExtracted++;
						int blockSize = (buft[0] & 255);
						while (blockSize != 0) {
							fis.skipBytes(blockSize);
							fis.read(buft);
							curExtracted = curExtracted + blockSize + 1;
							blockSize = (buft[0] & 255);
						}
					} else if (buft[0] == -2) {
						fis.read(buft);
						curExtracted++;
						dataSizeIn = buft[0] & 255;

						while (dataSizeIn != 0) {
							fis.skipBytes(dataSizeIn);
							fis.read(buft);
							curExtracted = curExtracted + dataSizeIn + 1;
							dataSizeIn = buft[0] & 255;
						}
					} else if(buft[0] == 1){
						// The plain-text extension is skipped: its size byte and twelve header
						// bytes, then its text sub-blocks.
						fis.skipBytes(13);
						curExtracted += 13;
						fis.read(buft);
						curExtracted++;
						dataSizeIn = buft[0] & 255;

						while (dataSizeIn != 0) {
							fis.skipBytes(dataSizeIn);
							fis.read(buft);
							curExtracted = curExtracted + dataSizeIn + 1;
							dataSizeIn = buft[0] & 255;
						}
					} else {
						// An unknown extension label ends extraction without calling
						// onAllFrameExtracted.
						break baoliu;
					}
				}

				// Any byte other than ';' goes back to the dispatch, so bytes that are not ',' or
				// '!' are passed over one at a time.
				fis.read(buft);
				curExtracted++;
				if (buft[0] != 59) {
					continue;
				}

				// 读到文件结束符
				if (listener.onAllFrameExtracted(path, userData)) {
					// 从第一个数据块重新开始
					fis.seek(extractedLen);
					fis.read(buft);
					curExtracted = firstBlockPoz;
					outBufferIndex = 0;
					tempOutImageBitmap = null;
					tempRecoverToPreviousImageBitmap = null;
					tempCurImageBitmap = null;
					continue;
				}
				// If onAllFrameExtracted returns false, the file is closed and the method returns
				// true.
				break;
			}
			
		} catch (OutOfMemoryError e) {
			// Errors thrown while reading are logged only; the listener is not told, and true is
			// still returned.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		return true;
	}

	// Description:检查是否是GIF图片
	public static boolean isFileGifImage(String imagePath) {
		// Checks only the first ten bytes: the "GIF" signature and a nonzero width and height. The
		// version and the rest of the file are not read.
		if (imagePath == null || imagePath.length() <= 0) {
			return false;
		}

		String gifLocalPath = imagePath.replace("file://", "");

		File file = new File(gifLocalPath);
		if (!file.exists() || !file.isFile()) {
			return false;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);

			byte[] buf = new byte[10];
			fis.read(buf);
			if (buf[0] != 'G' || buf[1] != 'I' || buf[2] != 'F') {
				return false;
			}

			int width = (buf[6] & 255) + ((buf[7] & 255) << 8);
			int height = (buf[8] & 255) + ((buf[9] & 255) << 8);
			if (width <= 0 || height <= 0) {
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}
}
