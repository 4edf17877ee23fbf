/*
 * Deletes favorite rows through the owner's ContentResolver, with one delete call per id, when run
 * as a Runnable.
 */
package app.launcher;

import android.net.Uri;

final class IconDeleter implements Runnable {
	private final IconContext owner;
	private final Iterable<Long> ids;

	@Override
	public void run() {
		final IconContext owner = this.owner;
		for (Long id : ids) {
			Uri uri = GroupContract.Favorites.getContentUri(id);
			owner.context.getContentResolver().delete(uri, null, null);
		}
	}

	IconDeleter(IconContext owner, Iterable<Long> ids) {
		super();
		this.owner = owner;
		this.ids = ids;
	}
}
