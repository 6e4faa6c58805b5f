package androidx.recyclerview;

public abstract class R$styleable {

	/**
	 * This symbol is the offset where the {@link android.R.attr#orientation}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 */
	public static final int RecyclerView_android_orientation = 0;
	/**
	 * This symbol is the offset where the {@link android.R.attr#clipToPadding}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 */
	public static final int RecyclerView_android_clipToPadding = 1;

	/**
	 * Offsets 0 to 11 index the RecyclerView array at the bottom of this class, so an offset and
	 * its array slot must change together.
	 */
	public static final int RecyclerView_android_descendantFocusability = 2;

	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollEnabled}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 *
	 */
	public static final int RecyclerView_fastScrollEnabled = 3;
	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalThumbDrawable}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 *
	 */
	public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalTrackDrawable}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 *
	 */
	public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalThumbDrawable}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 *
	 */
	public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalTrackDrawable}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 *
	 */
	public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#layoutManager}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 *
	 */
	public static final int RecyclerView_layoutManager = 8;
	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#reverseLayout}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 */
	public static final int RecyclerView_reverseLayout = 9;
	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#spanCount}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 */
	public static final int RecyclerView_spanCount = 10;
	/**
	 * This symbol is the offset where the {@link androidx.recyclerview.R.attr#stackFromEnd}
	 * attribute's value can be found in the {@link #RecyclerView} array.
	 */
	public static final int RecyclerView_stackFromEnd = 11;
	/**
	 * Ids in each array are in ascending order, as obtainStyledAttributes expects; reordering an
	 * array would misalign every offset constant that points into it.
	 */
	public static final int[] ColorStateListItem =  {
		16843173, 16843551, 16844359, 2130968625,
		2130969170
	};
	public static final int[] FontFamily =  {
		2130969069, 2130969070, 2130969071, 2130969072,
		2130969073, 2130969074, 2130969075
	};
	public static final int[] FontFamilyFont =  {
		16844082, 16844083, 16844095, 16844143,
		16844144, 2130969067, 2130969076, 2130969077,
		2130969078, 2130969769
	};
	public static final int[] GradientColor =  {
		16843165, 16843166, 16843169, 16843170,
		16843171, 16843172, 16843265, 16843275,
		16844048, 16844049, 16844050, 16844051
	};
	public static final int[] GradientColorItem =  {
		16843173, 16844052
	};
	/**
	 * Twelve entries, one for each offset 0 to 11 above; the first three are the android
	 * attributes named by the android_ offsets.
	 */
	public static final int[] RecyclerView =  {
		16842948, 16842987, 16842993, 2130969015,
		2130969016, 2130969017, 2130969028, 2130969029,
		2130969179, 2130969493, 2130969555, 2130969565
	};

}
