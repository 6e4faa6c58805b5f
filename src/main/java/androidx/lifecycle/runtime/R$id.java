package androidx.lifecycle.runtime;

public abstract class R$id {

	/**
	 * Resource id constant; the value has to agree with the packaged resource table.
	 */
	public static final int view_tree_lifecycle_owner = 2131362401;

}
