package net.obmetra.zdravo.habitizer_library;

/**
 * Used by fragments to let know {@link AbsBaseActivity} about its content changes:
 * Fragment fields addition, removal or edit.
 */
public interface IContentChecker {
	
	/**
	 * Return true when the fragment has unsaved additions, removals or edits.
	 */
	public boolean isContentChanged();

}
