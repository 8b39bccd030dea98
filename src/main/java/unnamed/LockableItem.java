/*
 * A BaseImageItem with a lock flag that starts false and is set and read by callers.
 */
package unnamed;

public class LockableItem extends BaseImageItem {
	private boolean locked;

	public LockableItem(int viewWidth) {
		super(viewWidth);
	}

	public void setLocked(boolean lock) {
		locked = lock;
	}

	public boolean getLocked() {
		return locked;
	}
}
