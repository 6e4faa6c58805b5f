package androidx.recyclerview;

public abstract class R$attr {

	/**
	 * Attribute resource id; the value has to agree with the packaged resource table.
	 */
	public static final int recyclerViewStyle = 2130969487;

}
