/*
 * Keeps a fixed pool of animated picture sprites on one viewport, each addressed by its slot
 * index, which is also its z order. Callers use a slot index to move, fade, scale, mirror, show or
 * dispose a sprite, and drawScene paints one visible slot. savaMovePic writes each used slot's
 * placement, image path, action tags and name to a binary file, and loadMovePic reads them back in
 * the same order, rebuilding frame cells from resources held in XGameValue. The field order in the
 * two methods must match exactly, or every later read goes out of step.
 */
package game.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import es7xa.rt.XBitmap;
import es7xa.rt.XMovePicSprite;
import es7xa.rt.XViewport;

import ex7xa.game.data.DCell;
import ex7xa.game.data.Dparts;

import game.data.DMAction;
import game.data.DMovePic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class CNewMovePic {

	/**
	 * Slot count is fixed at 22. Each index is both the number callers pass and the sprite's z,
	 * and the length is written as the first int of a save.
	 */
	private XMovePicSprite[] movePicSprites = new XMovePicSprite[22];

	public CNewMovePic(XViewport viewport) {
		for (int i = 0; i < movePicSprites.length; i++) {
			// Each slot starts with a 1x1 placeholder bitmap, hidden at zero opacity, with empty
			// path and name. The empty path is what savaMovePic tests to treat a slot as unused.
			movePicSprites[i] = new XMovePicSprite(XBitmap.CBitmap(1, 1),
					viewport);
			movePicSprites[i].opacity = 0.0f;
			movePicSprites[i].setZ(i);
			movePicSprites[i].visible = false;
			movePicSprites[i].movePicData.path = "";
			movePicSprites[i].movePicData.moveName = "";
		}
	}

	/**
	 * Grows the sprite bitmap to the largest width and height among its current size and the given
	 * frames, and never shrinks it. For example, a 100x40 bitmap with frames 80x60 and 120x30
	 * becomes 120x60. Unfilled zero entries in the arrays do not affect the maximum.
	 */
	private void bitmapAdd(int[] width, int[] height, XMovePicSprite sprite) {
		int w, h;
		w = sprite.getBitmap().getWidth();
		h = sprite.getBitmap().getHeight();
		for (int i = 0; i < width.length; i++) {
			if (width[i] > w)
				w = width[i];
			if (height[i] > h)
				h = height[i];
		}
		if (w > sprite.getBitmap().getWidth()
				|| h > sprite.getBitmap().getHeight())
			sprite.setBitMapOnly(XBitmap.CBitmap(w, h));
	}

	/**
	 * Only visible slots with data are touched. stopPlay(name, type) is called once per part, so a
	 * slot with three parts gets the same call three times.
	 */
	public void closeWithMoveText(String name, int type) {
		for (int i = 0; i < movePicSprites.length; i++) {
			if (movePicSprites[i].movePicData != null) {
				if (movePicSprites[i].visible)
					for (int a = 0; a < movePicSprites[i].movePicData.parts
							.size(); a++)
						movePicSprites[i].movePicData.stopPlay(name, type);
			}

		}
	}

	public void dispose() {
		for (int i = 0; i < movePicSprites.length; i++)
			movePicSprites[i].dispose();
	}

	/**
	 * Frees only slot I's bitmap and hides it, keeping the sprite for reuse. An index outside
	 * 0..21 does nothing.
	 */
	public void disposeOne(int I) {
		for (int i = 0; i < movePicSprites.length; i++) {
			if (I == i) {
				movePicSprites[i].disposeBitmap();
				movePicSprites[i].visible = false;
				return;
			}
		}
	}

	public void drawScene(Canvas c, Paint p, int z) {

		// An out-of-range z, a hidden slot, or a null or recycled bitmap draws nothing. The bitmap
		// is drawn at the sprite's x and y with the caller's Paint.
		if (z >= 0 && z < movePicSprites.length) {
			if (movePicSprites[z].visible) {
				Bitmap bitmap = movePicSprites[z].getBitmap();
				if (bitmap != null && !bitmap.isRecycled())
					c.drawBitmap(bitmap, movePicSprites[z].x, movePicSprites[z].y, p);
			}
		}

	}

	/**
	 * Like the other per-slot setters below, a non-matching index falls through without effect,
	 * and exceptions from the sprite are printed and swallowed.
	 */
	public void fadeTo(float opacity, int time, int nunm) {
		try {
			for (int i = 0; i < movePicSprites.length; i++)
				if (nunm == i) {
					movePicSprites[i].fadeTo(opacity, time);
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public XMovePicSprite getMovePicSprite(int movePicView) {
		if (movePicView >= 0 && movePicView < movePicSprites.length)
			return movePicSprites[movePicView];
		// Returns null for any index outside the pool.
		return null;
	}

	public void loadMovePic(String path) {
		// Does nothing if the file is absent. The stream holds a slot count, then for each slot
		// its index and a presence flag. A record's fields are read only when the stored index
		// matches the loop index.
		if (new File(path).exists()) {
			OWRFile owr = new OWRFile(path, true);
			int end = owr.read_int32();
			for (int i = 0; i < end; i++) {
				byte[] oaf;
				XMovePicSprite sti = movePicSprites[i];
				int index = owr.read_int32();
				if (i == index) {
					if (owr.read_bool()) {
						int savedX = owr.read_int32();
						int savedY = owr.read_int32();
						// Opacity is stored as 0..255, so 128 loads as about 0.502.
						sti.opacity = owr.read_int32() * 1.0f / 255;
						sti.visible = owr.read_int32() != 0;
						sti.x = -999;
						sti.y = -999;
						// Zoom is reset to 1 so the scaleTo below animates toward the stored
						// percentage, for example 150 becoming 1.5.
						sti.zoomX = 1.0f;
						sti.zoomY = 1.0f;
						float zoomX = owr.read_int32() * 1.0f / 100;
						float zoomY = owr.read_int32() * 1.0f / 100;
						// start off-screen and slide to the saved position
						sti.slideTo(savedX, savedY, 1);
						sti.scaleTo(zoomX, zoomY, 3);
						// This flag decides whether frame bitmaps are decoded now or only their
						// byte ranges are kept.
						sti.SaveMemoryMode = owr.read_bool();
						String imgPath;
						DMovePic mp;
						imgPath = owr.read_string();
						mp = XGameValue.oafs.get(imgPath);
						oaf = XGameValue.stos.getOaf(imgPath);
						// The background bitmap is decoded from the byte range
						// bgStartPos..bgEndPos of the resource, using the entry looked up by
						// imgPath.
						sti.setBitmap(XBitmap.BBitmap(OWRFile.ReadRes2(
								XGameValue.stos.getOaf(imgPath), mp.bgStartPos,
								mp.bgEndPos - mp.bgStartPos)));
						sti.BaseSrc = oaf;
						// These two ints must be read to keep the stream aligned, but the values
						// kept are mp's background range, set below.
						sti.movePicData.startPos = owr.read_int32();
						sti.movePicData.endPos = owr.read_int32();
						List<DMAction> tagData = new ArrayList<DMAction>();
						// Count of (index, type) tag pairs that follow.
						int pos = owr.read_int32();
						for (int aa = 0; aa < pos; aa++) {
							int posP = owr.read_int32();
							int typeP = owr.read_int32();
							tagData.add(new DMAction(posP, typeP));
						}

						int gifPos = tagData.size();

						sti.movePicData.tagData = tagData;
						sti.movePicData.path = imgPath;
						sti.movePicData.bitmapSrc = XGameValue.stos
								.getOaf(imgPath);
						sti.movePicData.startPos = mp.bgStartPos;
						sti.movePicData.endPos = mp.bgEndPos;
						sti.movePicData.tagData = tagData;

						// Each tag becomes one part of its type. The tag's index picks an entry in
						// mp.parts, whose gif list names frames, and each frame's index selects a
						// byte range in mp.partPos.
						for (int L = 0; L < gifPos; L++) {
							if (!sti.SaveMemoryMode) {
								sti.movePicData.parts.add(new Dparts(0,
										tagData.get(L).type,
										10));
								int partPos = tagData.get(L).index;
								int cellNum = mp.parts.get(partPos).gif.size();
								int[] bitWidth = new int[cellNum];
								int[] bitHeight = new int[cellNum];
								for (int a2 = 0; a2 < cellNum; a2++) {
									int pae = mp.parts.get(partPos).gif.get(a2).index;
									int times = mp.parts.get(partPos).gif
											.get(a2).frameTimes;
									Bitmap gifBitmap = XBitmap
											.BBitmap(OWRFile
													.ReadRes2(
															XGameValue.stos
																	.getOaf(imgPath),
															mp.partPos.get(pae).start,
															mp.partPos
																	.get(pae).end
																	- mp.partPos
																			.get(pae).start));
									DCell gifCell = new DCell(a2, gifBitmap,
											times);
									sti.movePicData.parts.get(L).actions
											.add(gifCell);
									// Parts of type 2 start with gifPlay off.
									if (sti.movePicData.parts.get(L).type == 2) {
										sti.movePicData.parts.get(L).gifPlay = false;
									}
									bitWidth[a2] = gifBitmap.getWidth();
									bitHeight[a2] = gifBitmap.getHeight();
									// Called after each frame, so the sprite bitmap grows to fit
									// the largest frame decoded so far.
									bitmapAdd(bitWidth, bitHeight, sti);
								}
							} else {
								sti.movePicData.parts.add(new Dparts(0,
										tagData.get(L).type,
										10));
								int partPos = tagData.get(L).index;
								int cellNum = mp.parts.get(partPos).gif.size();
								for (int a2 = 0; a2 < cellNum; a2++) {
									int pae = mp.parts.get(partPos).gif.get(a2).index;
									int times = mp.parts.get(partPos).gif
											.get(a2).frameTimes;
									// Frames get a null bitmap plus their byte range, leaving
									// decoding for later.
									DCell gifCell = new DCell(a2, null, times);
									gifCell.startPos = mp.partPos.get(pae).start;
									gifCell.endPos = mp.partPos.get(pae).end;
									sti.movePicData.parts.get(L).actions
											.add(gifCell);
									if (sti.movePicData.parts.get(L).type == 2) {
										sti.movePicData.parts.get(L).gifPlay = false;
									}
								}
							}
						}

						// The name comes last, matching the order savaMovePic writes.
						sti.movePicData.moveName = owr.read_string();

					}

				}

			}
			owr.close_read();
		}
	}

	public void openWithMoveText(String name) {
		for (int i = 0; i < movePicSprites.length; i++) {
			if (movePicSprites[i].movePicData != null) {
				// Like closeWithMoveText, this repeats startPlay once per part of each visible
				// slot.
				if (movePicSprites[i].visible)
					for (int a = 0; a < movePicSprites[i].movePicData.parts
							.size(); a++)
						movePicSprites[i].movePicData.startNamePlay(name);
			}

		}
	}

	public void savaMovePic(String path) {
		File file = new File(path);
		// Any old file is deleted, bytes are gathered in memory, and the file is written once at
		// the end.
		if (file.exists())
			file.delete();

		ArrayList<Byte> saveData = new ArrayList<Byte>();

		int move_len = movePicSprites.length;

		OWRFile.writeInt(move_len, saveData);
		for (int i = 0; i < move_len; i++) {
			XMovePicSprite stc = movePicSprites[i];
			OWRFile.writeInt(i, saveData);
			// A used slot writes true followed by all its fields. Any other slot writes only
			// false, which the loader skips.
			if (stc.movePicData != null && !stc.movePicData.path.equals("")) {
				OWRFile.writeBool(true, saveData);
				OWRFile.writeInt(stc.x, saveData);
				OWRFile.writeInt(stc.y, saveData);
				// Opacity and zoom are truncated when scaled. For example, opacity 0.5 saves as
				// 127 and reloads as about 0.498, and zoom 1.255 saves as 125.
				OWRFile.writeInt((int) (stc.opacity * 255.0f), saveData);
				OWRFile.writeInt(stc.visible ? 1 : 0, saveData);
				OWRFile.writeInt((int) (stc.zoomX * 100.0f), saveData);
				OWRFile.writeInt((int) (stc.zoomY * 100.0f), saveData);
				OWRFile.writeBool(stc.SaveMemoryMode, saveData);
				OWRFile.writeString(stc.movePicData.path, saveData);
				OWRFile.writeInt(stc.movePicData.startPos, saveData);
				OWRFile.writeInt(stc.movePicData.endPos, saveData);
				List<DMAction> tagData = (List<DMAction>) stc.movePicData.tagData;
				// A null tag list is saved as a count of 0, so the loader reads no pairs.
				if (tagData == null)
					OWRFile.writeInt(0, saveData);
				else {
					OWRFile.writeInt(tagData.size(), saveData);
					for (int a = 0; a < tagData.size(); a++) {
						OWRFile.writeInt(((DMAction) tagData.get(a)).index,
								saveData);
						OWRFile.writeInt(tagData.get(a).type, saveData);
					}
				}
				OWRFile.writeString(stc.movePicData.moveName, saveData);
			} else
				OWRFile.writeBool(false, saveData);
		}
		OWRFile.writeFile(path, saveData);
	}

	public void scaleTo(float end, float w, int time, int nunm) {
		try {
			for (int i = 0; i < movePicSprites.length; i++)
				if (nunm == i) {
					// Animated scaling of one slot over time.
					movePicSprites[i].scaleTo(end, w, time);
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMirror(boolean mirror, int nunm) {
		try {
			for (int i = 0; i < movePicSprites.length; i++)
				if (nunm == i) {
					// Flips only the mirror flag of the addressed slot.
					movePicSprites[i].mirror = mirror;
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOpacity(float opacity, int nunm) {
		try {
			for (int i = 0; i < movePicSprites.length; i++)
				if (nunm == i) {
					// Sets opacity immediately, with no fade.
					movePicSprites[i].opacity = opacity;
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPos(int x, int y, int nunm) {
		try {
			for (int i = 0; i < movePicSprites.length; i++)
				if (nunm == i) {
					// Moves the slot at once, unlike slideTo.
					movePicSprites[i].x = x;
					movePicSprites[i].y = y;
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setZoom(float end, float w, int nunm) {
		try {
			for (int i = 0; i < movePicSprites.length; i++)
				if (nunm == i) {
					// Sets both zoom factors at once, with no animation.
					movePicSprites[i].zoomX = end;
					movePicSprites[i].zoomY = w;
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void slideTo(int endX, int endY, int time, int nunm) {
		try {
			for (int i = 0; i < movePicSprites.length; i++)
				if (nunm == i) {
					// Animated move of one slot to endX, endY over time.
					movePicSprites[i].slideTo(endX, endY, time);
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
