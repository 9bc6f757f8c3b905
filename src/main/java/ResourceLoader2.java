/*
 * Maps numeric resource ids to file names by subtracting 1000 and indexing FILE_NAMES, then asks
 * GameMidlet.instance to load that name, prefixed by basePath, as an image, a raw stream or an M3G
 * object array. Image and model loads turn any exception into a null result, while openStream
 * returns whatever getResourceStream gives. readUpTo fills a caller's buffer from such a stream.
 */
import com.obbezo.GameMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Object3D;

public final class ResourceLoader2 {
	private static final String[] FILE_NAMES = {
		"Background01.m3g",
		"BELL.amr",

		"bg_generic.png",

		"BootsBase.bmp",
		"BootsBlack.act",
		"BootsBlue.act",
		"BootsGreen.act",
		"BootsOrange.act",
		"BootsRed.act",
		"BootsWhite.act",

		"boxerstats.stats",
		"cameraflash.png",

		"CareerGuy.m3g",

		"career_cursors.png",

		"count01.png",
		"count02.png",
		"count03.png",
		"count04.png",
		"count05.png",
		"count06.png",
		"count07.png",
		"count08.png",
		"count09.png",
		"count10.png",
		"createchamp_option_slider.png",

		"ealogo_ring.png",
		"ealogo_text.png",
		"easports.amr",

		"fg_fightnight.png",
		"fg_fightstats.png",

		"fight.png",

		"font.png",
		"fontblack.png",
		"font_ext.png",
		"font_gunplay.png",
		"font_gunplay_ext.png",

		"GlovesBase.bmp",
		"GlovesBlack.act",
		"GlovesBlue.act",
		"GlovesGreen.act",
		"GlovesOrange.act",
		"GlovesRed.act",
		"GlovesWhite.act",
		"HITMATH.amr",
		"hud.png",
		"hudtop_training.png",
		"hud_corners.png",

		"icon.bmp",
		"icon.png",
		"PNCHM.amr",
		"preknockoutedging.png",
		"preknockoutedgingB.png",
		"punchimpact01.png",
		"punchimpact02.png",
		"punchimpact03.png",
		"punchimpact04.png",
		"RefEight.amr",
		"RefFive.amr",
		"RefFour.amr",
		"RefNine.amr",
		"RefOne.amr",
		"RefOut.amr",
		"RefSeven.amr",
		"RefSix.amr",
		"RefTen.amr",
		"Refthree.amr",
		"RefTwo.amr",

		"Ring01.m3g",

		"ShortsBase.bmp",
		"ShortsBlack.act",
		"ShortsBlue.act",
		"ShortsGreen.act",
		"ShortsOrange.act",
		"ShortsRed.act",
		"ShortsWhite.act",
		"Skin01.act",
		"Skin02.act",
		"Skin03.act",
		"Skin04.act",
		"Skin05.act",
		"Skin06.act",
		"SkinBase.bmp",
		"smallfont.png",
		"splash.png",

		"TEN.amr",
		"tencount.png",

		"ui_bg_careercentral.png",
		"ui_bg_createchamp.png",
		"ui_buttons.png",
		"ui_softkey.png",
		"ui_softkey_ingame.png",
		"vs.png",
		"animdata.mks",
		"animdata.mky",
		"strings_de.bin",
		"strings_en.bin",
		"strings_es.bin",
		"strings_fr.bin",
		"strings_it.bin",
		"modelanims.3da",
		"font.mxf",
		"fontblack.mxf",
		"font_ext.mxf",
		"font_gunplay.mxf",
		"font_gunplay_ext.mxf",
		"smallfont.mxf",
	};

	public static final String fileName(int id) {
		// Id 1000 gives the first entry, Background01.m3g, and 1002 gives bg_generic.png; an id
		// below 1000 or past the end of the table throws ArrayIndexOutOfBoundsException.
		return FILE_NAMES[id - 1000];
	}

	/**
	 * Joined to each file name by plain concatenation, so any separator must already be part of
	 * this prefix.
	 */
	private String basePath;

	/**
	 * Entries use the same 1000-based ids as fileName, so 1002 names bg_generic.png.
	 */
	public static final int[] ITEM_IDS = {
		1002,
		1013,
		1024,
		1025,
		1026,
		1028,
		1029,
		1030,
		1044,
		1046,
		1045,
		1083,
		1085,
		1086,
		1087,
		1088,
		1089,
		1090,
		1091,
	};

	public ResourceLoader2() {
		// With an empty prefix, file names are passed on exactly as listed.
		this("");
	}

	public ResourceLoader2(String basePath) {
		this.basePath = basePath;
	}

	public final Image loadImage(int id) {
		try {
			// A bad id or a failed load both end up as null, so callers must check the result.
			return GameMidlet.instance.loadImage(this.basePath + fileName(id), 2);
		} catch (Exception ex) {
			return null;
		}
	}

	public final InputStream openStream(int id) {
		// Unlike loadImage, a bad id throws here instead of returning null.
		return GameMidlet.instance.getResourceStream(this.basePath + fileName(id), 2);
	}

	/**
	 * Reads until the buffer is full or the stream ends, as one read may return only part of a
	 * file, and returns the number of bytes read; a shorter file leaves the rest of the buffer as
	 * it was.
	 */
	public static final int readUpTo(InputStream in, byte[] buffer) throws IOException {
		int count = 0;
		// The loop stops when the buffer is full or when read returns 0 or -1; an empty buffer
		// reads nothing and gives 0.
		for (int n; count < buffer.length && (n = in.read(buffer, count, buffer.length - count)) > 0; )
			count += n;
		return count;
	}

	public final Object3D[] loadModels(int id) {
		try {
			// Any exception, including a bad id, yields null, just as in loadImage.
			return GameMidlet.instance.loadObject3D(this.basePath + fileName(id), 2);
		} catch (Exception ex) {
			return null;
		}
	}
}
