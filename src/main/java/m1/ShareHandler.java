package m1;

/**
 * Goes on to the next item of a share of several items.
 */
public interface ShareHandler {
	/**
	 * Starts the next item's share; false when none is left.
	 */
	boolean shareNext();
}
