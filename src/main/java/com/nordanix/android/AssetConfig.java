package com.nordanix.android;

/**
 * Product tables for choosing the native library and the resource files per device (read by
 * GameLet.chooseLibrary, updateSmallScreenFlag and selectLibraryVariant). A null table keeps
 * GameLet's defaults: one library, the file bigFileName with resFileChecksum and
 * resFileSize, downloaded from the properties key resFileUrlKey, and no special pack.
 * The fields are not final, so a build or a test can set them.
 */
public class AssetConfig
{
	/** Native library name per variant (0 ATITC, 1 small screen); null = the one default library. */
	public static String[] libraryNames = null;
	/** Expected checksum of the resource file per library variant. */
	public static long[] variantChecksums = null;
	/** Expected size of the resource file per library variant. */
	public static long[] variantSizes = null;

	/**
	 * Display slot to file set (index into GameLet.bigFileNames). Slots 0-3 are the display
	 * buckets, 4-7/8-11/12-15 the same buckets with ATITC/ETC1/DXT textures. A 0 at slot 2 or 3
	 * drops to the bucket below; a compressed slot is present only with a value of at least
	 * 4/8/12. Here buckets 0-2 use file sets 0-2, the largest screens drop to bucket 2, and there
	 * are no compressed sets.
	 */
	public static int[] resolutionIndex = {0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/** Expected checksum of the resource file per file set; null = keep GameLet's values. */
	public static long[] fileSetChecksums = null;
	/** Expected size of the resource file per file set. */
	public static long[] fileSetSizes = null;
	/** Properties key of the resource file URL per file set. */
	public static String[] primaryFileUrls = null;

	/** Special pack file names per file set, in pack order; null = no special pack. */
	public static String[][] specialFileNames = null;
	/** Sizes of the special pack files, same shape as specialFileNames. */
	public static int[][] specialFileSizes = null;
	/** Properties key of the special pack URL per file set. */
	public static String[] specialFileUrls = null;
}
